/*
 * Shows and edits the signed-in user's profile: nickname, phone, avatar, and whether WeChat and QQ
 * accounts are bound, all read from the UserModel held by MyApplication. User actions go out
 * through UserPresenter. The success callbacks for member updates and bindings store the returned
 * UserModel back in MyApplication and redraw the views through loadDate. Changing the avatar is a
 * chain of steps: a permission check, a popup that posts to handler, a camera or gallery activity,
 * then onActivityResult and ImgCompressor, and finally an upload that needs the token stored
 * earlier in qiniu_token. WeChat binding finishes through an EventBus event, and QQ binding
 * finishes through loginListener, which onActivityResult feeds.
 */
package com.jalberia.ailv.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.LoginActivity;
import com.jalberia.ailv.base.BaseMvpFragment;
import com.jalberia.ailv.eventbus.WeChatLoginSuccessEvent;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.mvp.UserContract;
import com.jalberia.ailv.mvp.impl.UserPresenter;
import com.jalberia.ailv.ui.PopWindow_Photo;
import com.jalberia.ailv.util.ImgCompressor;
import com.jalberia.ailv.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class Fragment_UserInfo extends BaseMvpFragment<UserPresenter> implements UserContract.View, ImgCompressor.CompressListener {

    /**
     * The argument bundle is empty, and nothing in this class reads arguments.
     */
    public static Fragment_UserInfo newInstance() {
        Bundle args = new Bundle();
        Fragment_UserInfo fragment = new Fragment_UserInfo();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.top_title)
    TextView top_title;

    @BindView(R.id.tv_nickname_userinfo)
    TextView tv_nickname;

    @BindView(R.id.tv_phone_userinfo)
    TextView tv_phone;

    @BindView(R.id.img_avater_userinfo)
    ImageView img_avater;

    @BindView(R.id.tv_wechat_userinfo)
    TextView tv_wechat;

    @BindView(R.id.tv_qq_userinfo)
    TextView tv_qq;

    @Override
    public int setContentView() {
        return R.layout.fragment_userinfo;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.userinfo_title);
    }

    @Override
    protected void initData() {
        // The cached model is drawn at once, and the upload token is requested early so it is
        // likely stored before an avatar is chosen.
        loadDate(MyApplication.getInstance().getUserModel());
        mvpPresenter.getQiniuToken();

    }

    /**
     * TextUtils.isEmpty treats a null id and an empty id the same way, so both show the unbound
     * label; any other value shows the bound label.
     */
    private void loadDate(UserModel model){
        tv_nickname.setText(model.getNickname().toString());
        tv_phone.setText(model.getPhone().toString());
        Glide.with(this).load(model.getImage()).into(img_avater);
        //微信绑定状态
        if (TextUtils.isEmpty(model.getUnion_id())) {
            tv_wechat.setText("未绑定");
        } else {
            tv_wechat.setText("已绑定");
        }
        if (TextUtils.isEmpty(model.getQq_open_id())) {
            tv_qq.setText("未绑定");
        } else {
            tv_qq.setText("已绑定");
        }
    }

    @Override
    protected void setupListener() {

    }

    @OnClick(R.id.top_back)
    protected void backOnClick(){
        getActivity().onBackPressed();
    }
    @OnClick(R.id.rl_image_userinfo)
    protected void imageOnClick(){
        // If the permissions are already held, the popup opens at once; otherwise it opens later
        // from onRequestPermissionsResult.
        Fragment_UserInfoPermissionsDispatcher.openCameraWithCheck(this);
        //发起请求更新七牛token
        mvpPresenter.getQiniuToken();
    }

    @OnClick(R.id.ll_nickname_userinfo)
    protected void editNickName() {
        new MaterialDialog.Builder(mActivity)
                .title("修改昵称")
                .input("请输入昵称", MyApplication.getInstance().getUserModel().getNickname().toString(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String nickname = input.toString();
                        // Passes null for the image argument; uploadAvatarSuccess uses the same
                        // call with a key and a null nickname.
                        mvpPresenter.updateMember(MyApplication.getInstance().getUserModel().getToken(),null,nickname);
                    }
                })
                .negativeText(R.string.cancel)
                .positiveText(R.string.submit)
                .show();
    }

    @OnClick(R.id.rl_qq_userinfo)
    protected void bindQQ(){
        // The result comes back through onActivityResult, which hands it to loginListener.
        MyApplication.getInstance().getmTencent().login(this, "all", loginListener);
    }

    @OnClick(R.id.btn_logout_userinfo)
    protected void logout(){
        // An empty UserModel replaces the stored one rather than null, so later getUserModel
        // callers still receive an object.
        MyApplication.getInstance().setUserModel(new UserModel());
        LoginActivity.startActivity(mActivity);
        // Finishing the host activity keeps the back button from returning to this profile after
        // logout.
        mActivity.finish();
    }


    @OnClick(R.id.rl_wechat_userinfo)
    protected void bingWeChat() {
        // Without the WeChat app installed, only a toast is shown and no request is sent.
        if (!MyApplication.getInstance().getIwxapi().isWXAppInstalled()) {
            ToastUtil.showShort(mActivity, "请先安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "alv_wx_login";
            IWXAPI mApi = MyApplication.getInstance().getIwxapi();
            // The reply arrives asynchronously and reaches this class as a
            // WeChatLoginSuccessEvent.
            mApi.sendReq(req);
        }
    }

    /**
     * Runs on the main thread; it forwards the code carried by the event together with the current
     * user's token for the server-side bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wechatloginSuccess(WeChatLoginSuccessEvent event) {
        mvpPresenter.bindWeChat(event.code, MyApplication.getInstance().getUserModel().getToken());
    }

    @Override
    public void showLoading() {
        this.showProgressDialog();
    }

    @Override
    public void hideLoading() {
        this.hideProgressDialog();
    }

    @Override
    public void onFailure(int code, String msg) {
        // The error code is ignored; only the message is shown.
        this.showFailedDialog(null, msg);

    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    /**
     * Handles both nickname edits and avatar updates, since both go through updateMember.
     */
    @Override
    public void updateMemberSuccess(UserModel model) {
        //重设userModel
        MyApplication.getInstance().setUserModel(model);
        loadDate(model);
    }

    /**
     * Stays null until getQiniuTokenSuccess runs; onCompressEnd refuses to upload while it is
     * empty.
     */
    public String qiniu_token;
    @Override
    public void getQiniuTokenSuccess(String qiniutoken) {
        qiniu_token = qiniutoken;
    }

    @Override
    public void uploadAvatarSuccess(String key) {
        //更新一次头像
        mvpPresenter.updateMember(MyApplication.getInstance().getUserModel().getToken(),key,null);
    }

    @Override
    public void bindQQSuccess(UserModel model) {
        MyApplication.getInstance().setUserModel(model);
        loadDate(model);
    }

    @Override
    public void bindWeChatSuccess(UserModel model) {
        MyApplication.getInstance().setUserModel(model);
        loadDate(model);
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can open the popup once the camera permissions are
        // granted.
        Fragment_UserInfoPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Receives the user's choice from PopWindow_Photo, which openCamera hands this handler to;
     * messages with any other what value are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 4369:

                    Bundle bundle = msg.getData();
                    // Type 2 means take a photo and type 1 means pick from the gallery; each is
                    // also reused as the request code that onActivityResult switches on.
                    int type = bundle.getInt("type");//获取上传图片的类型
                    //拍照
                    if (type == 2){
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The 14-digit timestamp plus "_" forms the prefix; createTempFile then
                        // adds its own unique digits and the ".jpg" suffix.
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        String imageFileName = timeStamp + "_";
                        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // Cleared first, so a failed creation leaves the field null instead of
                        // pointing at an earlier photo.
                        imageFile = null;
                        try {
                            imageFile = File.createTempFile(
                                    imageFileName,  /* prefix */
                                    ".jpg",         /* suffix */
                                    storageDir      /* directory */
                            );
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(mActivity,"无法创建图片文件");
                            // Leaves the switch without launching the camera.
                            break;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            Uri contentUri = FileProvider.getUriForFile(mActivity, MyApplication.getInstance().getPackageName() + ".provider", imageFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,contentUri);
                        }else{
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imageFile));
                        }

                        startActivityForResult(intent,2);
                    }else if(type == 1){
                        //从相册中选取照片
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent
                                .setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //QQ授权回调
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);

        // Cancelled or failed camera and gallery returns do nothing.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                //在相册选取照片后
                case 1:
                    // Converts the gallery content URI into a file path by reading the MediaStore
                    // DATA column.
                    Uri imageUri = data.getData();
                    String[] filePathColumn={MediaStore.Images.Media.DATA};
                    Cursor cursor = mActivity.getContentResolver().query(imageUri,filePathColumn,null,null,null);
                    if (cursor == null){
                        break;
                    }
                    // Each break inside the try still runs the finally, so the cursor is closed;
                    // it also skips compression and leaves filePath unchanged.
                    try {
                        if (!cursor.moveToFirst()){
                            break;
                        }
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex < 0){
                            break;
                        }
                        filePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                    // withListener(this) routes the compressed result to onCompressEnd; the camera
                    // branch uses the same size arguments.
                    ImgCompressor.getInstance(mActivity).withListener(this).starCompress(filePath,400,400,500);
                    break;
                case 2:
                    // The camera wrote its photo to imageFile, so the path comes from that field
                    // rather than from data, and it is passed as a file URI string.
                    ImgCompressor.getInstance(mActivity).withListener(this).starCompress(Uri.fromFile(imageFile).toString(),400,400,500);
                    break;
            }

        }
    }
    /**
     * Kept as a field because the camera writes here while another activity runs, and
     * onActivityResult reads it afterwards.
     */
    private File imageFile;
    /**
     * Holds the picked gallery path first, then the compressor's output path that is uploaded.
     */
    private String filePath;

    @Override
    public void onCompressStart() {

    }

    @Override
    public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
        filePath = imageOutPath.getOutPath();
        // With no token yet, the compressed image is not uploaded, and the user must pick again
        // later.
        if (TextUtils.isEmpty(qiniu_token)){
            ToastUtil.showShort(mActivity,"头像上传模块初始化失败，请稍候再试");
        }else{
            mvpPresenter.uploadAvatar(filePath,qiniu_token);
        }

    }

    /**
     * QQ授权回调
     */
    IUiListener loginListener = new IUiListener() {
        // If any of openid, pf or access_token is missing, getString throws; the JSONException is
        // only printed, so no toast appears and no bind request is sent.
        protected void doComplete(JSONObject values) {
            Log.d("doComplete", values.toString());
            try {
                String openid = values.getString("openid");
                String pf = values.getString("pf");
                String openkey = values.getString("access_token");
                ToastUtil.showShort(mActivity,"授权成功,正在为您绑定");
                mvpPresenter.bindQQ(pf,openid,openkey,MyApplication.getInstance().getUserModel().getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("doError", uiError.errorMessage);
        }

        @Override
        public void onCancel() {Log.d("onCalcel","cancel");}
    };

    /**
     * Only the dispatcher calls this, after both permissions are held; top_title just provides the
     * window for the popup, which is anchored bottom-centre.
     */
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE})
    void openCamera() {
        PopWindow_Photo popPhoto = new PopWindow_Photo(mActivity, handler);
        popPhoto.showAtLocation(top_title,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
