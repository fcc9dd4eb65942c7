/*
 * Shows a feedback form whose sections depend on the integer "type" extra, then collects a vehicle
 * code, a remark, optional defect choices and an optional photo, and submits them through
 * FeedBackPresenter. A photo comes from the camera or the gallery. The popup reports the choice to
 * the handler, the picture returns in onActivityResult, ImgCompressor shrinks it, and
 * onCompressEnd stores the output path in filePath. Submitting either sends the feedback at once
 * or first uploads the image with the token fetched in selectImage. uploadImageSuccess then sends
 * the feedback from the code, remark and defect text that submit left in fields.
 */
package com.jalberia.ailv.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.adapter.FeedBack_Defect_Adapter;
import com.jalberia.ailv.base.BaseMvpActivity;
import com.jalberia.ailv.mvp.FeedBackContract;
import com.jalberia.ailv.mvp.impl.FeedBackPresenter;
import com.jalberia.ailv.ui.PopWindow_Photo;
import com.jalberia.ailv.util.ImgCompressor;
import com.jalberia.ailv.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * The RuntimePermissions annotation pairs this class with FeedBackActivityPermissionsDispatcher,
 * which runs requirePermission only once the camera and storage permissions are held.
 */
@RuntimePermissions
public class FeedBackActivity extends BaseMvpActivity<FeedBackPresenter> implements FeedBackContract.View, ImgCompressor.CompressListener {
    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.tv_title_feedbackactivity)
    TextView tv_title;
    @BindView(R.id.et_code_feedback)
    EditText et_code;
    @BindView(R.id.et_remark_feedback)
    EditText et_remark;
    @BindView(R.id.tv_input_length_feedback)
    TextView tv_input_length;
    @BindView(R.id.layout_unlock_feedback)
    LinearLayout layout_unlock_feedbacl;

    @BindView(R.id.img_feedback)
    ImageView img;
    @BindView(R.id.rl_takephoto_feedback)
    RelativeLayout rl_takephoto;
    @BindView(R.id.rv_defect_feedback)
    RecyclerView recyclerView;//故障类型列表
    @BindView(R.id.top_phone)
    ImageView top_phone;//电话
    /**
     * Set by getQiniuTokenSuccess after selectImage asks for it; submit passes whatever it holds
     * at that moment, which is null until that callback has run.
     */
    private String qiniu_token;//七牛token

    /**
     * Indexes both string arrays in initData, so it must lie within their bounds; it is 0 when the
     * extra is absent.
     */
    private int type;//反馈类型
    private String title;//反馈标题
    /**
     * Holds only selected defect positions, because deselecting deletes the key, so size() is the
     * number selected and keyAt walks positions in ascending order.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    private FeedBack_Defect_Adapter feedBack_defect_adapter;
    /**
     * Holds the gallery path first and is then replaced by the compressed output in onCompressEnd;
     * submit treats null or empty as no photo.
     */
    private String filePath;
    /**
     * Created by the handler before the camera starts and read back when request code 2 returns,
     * because the camera writes into it rather than returning data.
     */
    private File imageFile;
    private Context context;
    /**
     * Defect text built by submit and kept so the upload callback can send it.
     */
    private String allot;
    private String code;
    private String remark;


    /**
     * The type passed here picks the titles and visible sections in initData.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so any earlier photo or scanned code stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //选择相册
                case 1:
                    Uri imageUri = data.getData();
                    //查询选择图片
                    String filePathColumn[] = {MediaStore.Images.Media.DATA};
                    // Turns the picked content URI into a file path through the DATA column, since
                    // the compressor is given a path string.
                    Cursor cursor = getContentResolver().query(
                            imageUri,
                            filePathColumn, null, null, null);
                    if (cursor == null) {
                        break;
                    }
                    // A break inside the try still runs finally, so the cursor is closed and
                    // compression is skipped when there is no row or column.
                    try {
                        //返回第一行
                        if (!cursor.moveToFirst()) {
                            break;
                        }
                        //获取列索引
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex < 0) {
                            break;
                        }
                        //根据列名获取内容
                        filePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                    // The compressed result arrives later in onCompressEnd, which replaces
                    // filePath.
                    ImgCompressor.getInstance(this).withListener(this).starCompress(filePath, 400, 400, 500);

                    break;
                //拍照
                case 2:
                    // The picture is in imageFile, so its file URI string is compressed and data
                    // is not read.
                    ImgCompressor.getInstance(this).withListener(this).starCompress(Uri.fromFile(imageFile).toString(), 400, 400, 500);
                    break;
                // Result of scanOnClick; the scanned serial fills the vehicle code box.
                case 12:
                    String sn = data.getStringExtra("sn");
                    et_code.setText(sn);

                    break;
            }


        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.feedback_title);
        top_phone.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        context = this;
        // type selects from two parallel arrays: stitle gives the title sent with the feedback,
        // and type_title gives the heading shown on screen.
        type = getIntent().getIntExtra("type", 0);
        String[] type_title = getResources().getStringArray(R.array.feedback_type_title);
        String[] stitle = getResources().getStringArray(R.array.feedback_type);
        title = stitle[type];
        tv_title.setText(type_title[type]);
        // The counter starts at the full 144, and afterRemarkInput counts it down as the remark
        // grows.
        tv_input_length.setText(String.format(getString(R.string.feedback_input),144));//最大长度，144
        // Only type 1 shows the unlock section, and types 2, 3 and 4 show the photo area. Only
        // type 2 keeps the defect grid and fills it. Any other value leaves the layout's defaults.
        switch (type) {
            case 2:
                layout_unlock_feedbacl.setVisibility(View.GONE);
                rl_takephoto.setVisibility(View.VISIBLE);
                initDefectData();
                break;
            case 1:
                layout_unlock_feedbacl.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                rl_takephoto.setVisibility(View.GONE);
                break;
            case 3:
                layout_unlock_feedbacl.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                rl_takephoto.setVisibility(View.VISIBLE);
                break;
            case 4:
                layout_unlock_feedbacl.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                rl_takephoto.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Puts the eight defect labels in a two-column grid. The adapter shares sparseBooleanArray, so
     * changing that array and refreshing redraws which items are selected.
     */
    private void initDefectData() {

        List<String> list = new ArrayList<>();
        list.add("车胎漏气");
        list.add("二维码脱落");
        list.add("把手坏了");
        list.add("后视镜破损");
        list.add("座垫坏了");
        list.add("喇叭不响");
        list.add("刹车失灵");
        list.add("仪表盘坏了");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        feedBack_defect_adapter = new FeedBack_Defect_Adapter(list, sparseBooleanArray);
        recyclerView.setAdapter(feedBack_defect_adapter);
        feedBack_defect_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Deleting instead of storing false keeps size() equal to the selection count that
                // submit checks.
                if (sparseBooleanArray.get(position, false)) {
                    sparseBooleanArray.delete(position);
                } else {
                    sparseBooleanArray.put(position, true);
                }
                feedBack_defect_adapter.notifyDataSetChanged();

            }
        });

    }

    @OnClick(R.id.top_phone)
    protected void phoneOnClick() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + getString(R.string.phone)));
        startActivity(intent);
    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        finish();
    }

    @OnClick(R.id.btn_submit_feedback)
    protected void submit() {
        // Kept in fields, not locals, because uploadImageSuccess sends them after the upload
        // returns.
        code = et_code.getText().toString();
        remark = et_remark.getText().toString();
        // Reset on each tap so that a repeated submit does not append to the previous defect text.
        allot = "";
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(this, "请输入车辆编号");
        } else {
            //车辆故障需至少选择一种故障类型
            if (2 == type) {
                if (sparseBooleanArray.size() == 0) {
                    ToastUtil.showShort(this, "请选择故障类型");
                    return;
                } else {
                    int size = sparseBooleanArray.size();
                    for (int i = 0; i < size; i++) {
                        int pos = sparseBooleanArray.keyAt(i);
                        allot += feedBack_defect_adapter.getData().get(pos) + "、";
                    }
                }
            }

            // With a photo, the feedback is sent only from uploadImageSuccess, using the key the
            // upload returns.
            if (TextUtils.isEmpty(filePath)) {
                //没有图片直接提交
                mvpPresenter.feedback(MyApplication.getInstance().getUserModel().getToken(), title, code, allot, remark, null);
            } else {
                //先上传图片
                mvpPresenter.uploadImage(filePath, qiniu_token);
            }
        }
    }

    @OnClick(R.id.img_scan_feedback)
    protected void scanOnClick() {
        // Request code 12 is the same value that onActivityResult matches for the scanned serial.
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("requestCode", 12);
        startActivityForResult(intent, 12);
    }

    @OnClick(R.id.rl_img_feedback)
    protected void selectImage() {
        // Opens the photo popup now if both permissions are held, or after they are granted; the
        // token request below runs in every case, even when permission is refused.
        FeedBackActivityPermissionsDispatcher.requirePermissionWithCheck(this);
        mvpPresenter.getQiniuToken();


    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})
    void requirePermission() {
        // The popup reports which source was chosen back through handler.
        PopWindow_Photo popPhoto = new PopWindow_Photo(this, handler);
        popPhoto.showAtLocation(top_title, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @OnClick(R.id.rl_remark_feedback)
    protected void remarkOnClick() {
        // Tapping anywhere in the remark container focuses the edit text and opens the keyboard;
        // pan mode shifts the window so the field stays visible.
        InputMethodManager inputManager = (InputMethodManager) et_remark.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        et_remark.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        inputManager.showSoftInput(et_remark, 0);
    }

    @OnTextChanged(R.id.et_remark_feedback)
    void afterRemarkInput(CharSequence charSequence) {
        String string = charSequence.toString();
        // Remaining count is 144 minus the current length, so 10 typed characters show 134.
        tv_input_length.setText(String.format(getString(R.string.feedback_input), 144 - string.length()));
    }

    /**
     * Handles the popup's choice, where the bundle's type 2 starts the camera and 1 opens the
     * gallery; other message codes fall through untouched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //选择图片
                case 4369:
                    // This local type is the chosen photo source and hides the feedback type field
                    // inside this block.
                    int type = msg.getData().getInt("type");
                    if (type == 2) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The timestamp prefix keeps names distinct; createTempFile adds further
                        // characters and the .jpg suffix.
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        String imageFileName = timeStamp + "_";
                        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // Cleared first, and break skips the camera launch if the file cannot be
                        // created.
                        imageFile = null;
                        try {
                            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(context, "无法创建图片文件");
                            break;
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri photoURI = FileProvider.getUriForFile(context, MyApplication.getInstance().getPackageName() + ".provider", imageFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    photoURI);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(imageFile));
                        }
                        startActivityForResult(intent, 2);
                    } else if (type == 1) {
                        //创建一个Intent对象，action设置为选择内容动作
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        //设置Intent对象的数据和类型属性
                        intent.setDataAndType(
                                //数据是图片
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        //意图动作的执行结果带回调
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
        }
    };

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
    }

    @Override
    public void onFailure(int code, String msg) {
        ToastUtil.showShort(this, msg);
    }

    @Override
    public FeedBackPresenter createPresenter() {
        return new FeedBackPresenter(this);
    }

    @Override
    public void feedbackSuccess() {
        ToastUtil.showShort(this, "反馈提交成功");
        finish();
    }

    @Override
    public void getQiniuTokenSuccess(String qiniutoken) {
        // Stored for the next submit, which passes it to uploadImage.
        qiniu_token = qiniutoken;
    }

    @Override
    public void uploadImageSuccess(String key) {
        // Second half of submit with a photo: it sends the same fields plus the uploaded image
        // key.
        mvpPresenter.feedback(MyApplication.getInstance().getUserModel().getToken(), title, code, allot, remark, key);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher lets the photo popup open once the user grants the request.
        FeedBackActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onCompressStart() {

    }

    @Override
    public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
        filePath = imageOutPath.getOutPath();
        Glide.with(this).load(filePath).centerCrop().into(img);
    }
}
