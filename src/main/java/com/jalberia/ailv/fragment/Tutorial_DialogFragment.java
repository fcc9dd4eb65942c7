/*
 * Shows a tutorial dialog with six pages; the user can't cancel it by back press or an outside
 * touch. Each page is a fresh copy of one inner layout with its own image, plus a title and
 * description taken by page index from two string arrays. onCreateView inflates the outer layout
 * and binds its fields through ButterKnife, which also wires the page-change and close-button
 * handlers. It then adjusts the dialog window, builds the page list and hands it to
 * TutorialAdapter. Page selections flow back through OnPageChange to the indicator, and the close
 * button's handler is the way out.
 */
package com.jalberia.ailv.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.jalberia.ailv.R;
import com.jalberia.ailv.ui.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class Tutorial_DialogFragment extends DialogFragment {
    @BindView(R.id.vp_tutorial)
    ViewPager viewPager;
    //页码指示View
    @BindView(R.id.indicator_tutorial)
    IndicatorView indicatorView;

    //页面标题
    @BindArray(R.array.tutorial_title)
    String[] tutorial_title;
    //页面介绍文字
    @BindArray(R.array.tutorial_desc)
    String[] tutorial_desc;

    /**
     * The fragment takes no parameters; the empty Bundle only gives it an arguments object.
     */
    public static Tutorial_DialogFragment newInstance() {
        Bundle args = new Bundle();
        Tutorial_DialogFragment fragment = new Tutorial_DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tutorial, container, false);
        // Binding must come before any use of viewPager, indicatorView or the two string arrays,
        // because they stay null until this call fills them.
        ButterKnife.bind(this, view);


        // Back presses and outside touches no longer close the dialog, so the close button's
        // dismiss is the exit.
        setCancelable(false);
        setStyle(R.style.CustomDialog, 0);

        // 获取dialog的window
        Window window = getDialog().getWindow();
        // 让对话框背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置在window所在View的四周边距, 实现不充满屏幕
        window.getDecorView().setPadding(88, 0, 88, 0);
        // 设置出现位置，垂直居中
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_VERTICAL;
        // 设置宽高
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width combined with the decor padding set above leaves 88 pixels of margin on each
        // side, while WRAP_CONTENT lets the height follow the content.
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置属性
        window.setAttributes(wlp);

        //准备viewpager数据
        ArrayList<View> views = new ArrayList<>();

        // Each block inflates a new inner page with attachToRoot false, so the view stays
        // parentless until the adapter adds it. Only the image is set here; titles and
        // descriptions are filled later in instantiateItem. The order of adding fixes the page
        // order: tutorial1 is page 0 and tutorial6 is page 5.
        View view_inside = inflater.inflate(R.layout.layout_tutorial_inside, container, false);
        ImageView img = (ImageView) view_inside.findViewById(R.id.img_tutorial);
        img.setImageResource(R.drawable.tutorial1);
        views.add(view_inside);

        view_inside = inflater.inflate(R.layout.layout_tutorial_inside, container, false);
        img = (ImageView) view_inside.findViewById(R.id.img_tutorial);
        img.setImageResource(R.drawable.tutorial2);
        views.add(view_inside);

        view_inside = inflater.inflate(R.layout.layout_tutorial_inside, container, false);
        img = (ImageView) view_inside.findViewById(R.id.img_tutorial);
        img.setImageResource(R.drawable.tutorial3);
        views.add(view_inside);

        view_inside = inflater.inflate(R.layout.layout_tutorial_inside, container, false);
        img = (ImageView) view_inside.findViewById(R.id.img_tutorial);
        img.setImageResource(R.drawable.tutorial4);
        views.add(view_inside);

        view_inside = inflater.inflate(R.layout.layout_tutorial_inside, container, false);
        img = (ImageView) view_inside.findViewById(R.id.img_tutorial);
        img.setImageResource(R.drawable.tutorial5);
        views.add(view_inside);

        view_inside = inflater.inflate(R.layout.layout_tutorial_inside, container, false);
        img = (ImageView) view_inside.findViewById(R.id.img_tutorial);
        img.setImageResource(R.drawable.tutorial6);
        views.add(view_inside);

        viewPager.setAdapter(new TutorialAdapter(views));

        // Hard-coded to match the six pages added above. Adding or removing a page needs this
        // count changed too, and both string arrays need an entry for every page.
        indicatorView.setCount(6);

        return view;

    }

    /**
     * Called from the pager's onPageSelected with the zero-based index of the newly selected page;
     * swiping from the first page to the second passes 1 to the indicator.
     */
    @OnPageChange(R.id.vp_tutorial)
    protected void OnPageChange(int pos) {
        indicatorView.setSelect(pos);
    }

    /**
     * Runs on clicks of the close image; since the dialog is not cancelable, this is how it
     * closes.
     */
    @OnClick(R.id.img_close_tutorial)
    protected void cloaseOnClick() {
        dismiss();
    }

    /**
     * Uses the prebuilt page views themselves as the pager's item objects, so no page view is ever
     * recreated. A page removed by destroyItem is re-added from the same list when it comes back
     * into range.
     */
    private class TutorialAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public TutorialAdapter(ArrayList<View> views) {
            this.views = views;
        }

        // 从当前container中删除
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }


        /**
         * 第一步：给当前条目设置数据
         * 第二步：当前条目加到container
         * 第三步：返回当前条目要显示的界面
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // A view that is still attached must not be added again, since addView on a child that
            // already has a parent throws. The text is set only when the view is being attached.
            // Both arrays need an entry at every position, or indexing them throws
            // ArrayIndexOutOfBoundsException.
            if (views.get(position).getParent() == null) {
                TextView tv_title = (TextView) views.get(position).findViewById(R.id.tv_title_tutorial);
                tv_title.setText(tutorial_title[position]);
                TextView tv_desc = (TextView) views.get(position).findViewById(R.id.tv_desc_tutorial);
                tv_desc.setText(tutorial_desc[position]);
                ((ViewPager) container).addView(views.get(position));
            }

            // Returned whether or not it was just added, so isViewFromObject can match it by
            // identity against the page view.
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Same reuse scheme as TutorialAdapter but for bare ImageViews with no text: a view is added
     * only when it has no parent, and the view itself is the item object.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<ImageView> imageViews;

        public MyPagerAdapter(List<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (imageViews.get(position).getParent() == null) {
                ((ViewPager) container).addView(imageViews.get(position));
            }
            return imageViews.get(position);
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
