package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

// Stand-in for UMeng share's ShareAction: open() shows the share board (the platforms of the
// display list, the web page's thumbnail as its icon); the platform picked gets the page's title,
// description and link through an ACTION_SEND to its app (WeChat or QQ).
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
        UMShareAPI.get(activity);
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = name(displayList[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setIcon(web.getThumbResource())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA media = displayList[which];
                        Intent send = new Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .setPackage(media == SHARE_MEDIA.QQ ? "com.tencent.mobileqq" : "com.tencent.mm")
                                .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                                .putExtra(Intent.EXTRA_TEXT, web.getDescription() + " " + web.toUrl());
                        try {
                            activity.startActivity(send);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "未安装" + name(media), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    private static String name(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case WEIXIN_FAVORITE:
                return "微信收藏";
            default:
                return "QQ";
        }
    }
}
