/*
 * Shows a set of adverts as a swipeable dialog. newInstance stores the AdvertModel list in the
 * arguments. onCreateView reads the list back, builds one Glide-loaded ImageView per advert and
 * gives the views to an inner PagerAdapter. Tapping an image opens WebViewActivity on the advert's
 * own URL, or on a detail page built from its id when that URL is empty. Touches on the
 * surrounding layout go to the ViewPager, and the close icon dismisses the dialog.
 */
package com.jalberia.ailv.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.models.AdvertModel;
import com.jalberia.ailv.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class Advert_DialogFragment extends DialogFragment {

    @BindView(R.id.vp_advert_layout)
    ViewPager vp_advert;
    @BindView(R.id.rl_advert_layout)
    RelativeLayout rl_advert;

    /**
     * Read again from the arguments on each onCreateView; the image click listeners look adverts
     * up in it by index.
     */
    private ArrayList<AdvertModel> list;

    /**
     * The list travels in the arguments Bundle under the key "list", so it is restored when the
     * fragment is recreated; putParcelableArrayList requires AdvertModel to be Parcelable.
     */
    public static Advert_DialogFragment newInstance(ArrayList<AdvertModel> list) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        Advert_DialogFragment fragment = new Advert_DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_advert, container,false);
        ButterKnife.bind(this,view);

        setStyle(R.style.CustomDialog,0);        //设置样式
        // ColorDrawable(0) is fully transparent, so only the layout's own drawing shows around the
        // pager.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Expected to have been set by newInstance; the size() call below needs a non-null list.
        list = getArguments().getParcelableArrayList("list");

        //创建适配器
        List<ImageView> imageViews = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(getContext());
            img.setMaxWidth(ScreenUtils.getScreenW(getActivity()));
            Glide.with(this).load(list.get(i).getImages()).fitCenter().into(img);
            // The position tag lets each listener find its advert; for example, the third image
            // carries tag 2 and opens list.get(2).
            img.setTag(i);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null){
                        int pos = (int) v.getTag();
                        String url;
                        // A null or empty URL falls back to a detail page keyed by the advert's
                        // id.
                        if (TextUtils.isEmpty(list.get(pos).getUrl())){
                            url = "https://www.scooter-rental.example/api/advert/detail?id=" + list.get(pos).getId();
                        } else {
                            url = list.get(pos).getUrl();
                        }
                        // Along with the URL, passes the advert's title and its voucher system id.
                        WebViewActivity.startActivity(getContext(), url,list.get(pos).getTitle(),null,
                                list.get(pos).getVoucher_system_id());
                    }
                }
            });
            imageViews.add(img);
        }
        for (AdvertModel model : list) {
        }
        // Up to three pages on each side of the current one stay attached, so small advert sets
        // are not torn down during swipes; the margin adds a 60-pixel gap between pages.
        vp_advert.setOffscreenPageLimit(3);
        vp_advert.setPageMargin(60);
        vp_advert.setAdapter(new MyPagerAdapter(imageViews));
        // A drag anywhere in the outer layout moves the pager, not just a drag on the image;
        // returning the pager's result marks the touch as consumed when the pager handles it.
        rl_advert.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vp_advert.dispatchTouchEvent(event);
            }
        });
        return view;
    }

    /**
     * Serves the prebuilt ImageViews by position instead of inflating pages: page i is
     * imageViews.get(i).
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<ImageView> imageViews;

        public MyPagerAdapter(List<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Checking the parent first avoids adding a view that is still attached, which addView
            // rejects with IllegalStateException.
            if (imageViews.get(position).getParent() == null){
                ((ViewPager)container).addView(imageViews.get(position));
            }
            return imageViews.get(position);
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison matches each
            // view with its object.
            return view == object;
        }
    }

    @OnClick(R.id.iv_dialog_close)
    protected void close(){
        dismiss();
    }
}
