package com.midalor.androidversion;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 不预加载相邻页的ViewPager：只有当前页向适配器取真实页面（Fragment），相邻页先放空白占位，
 * 翻到该页时才换成真实页面。
 */
public class NoPreloadViewPager extends ViewPager {

    /** 页面切换监听（与ViewPager.OnPageChangeListener相同的三个回调） */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private LazyAdapter lazyAdapter;

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 让新选中页的占位被换成真实页面
                if (lazyAdapter != null) {
                    lazyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        lazyAdapter = adapter == null ? null : new LazyAdapter(adapter);
        super.setAdapter(lazyAdapter);
    }

    /** 包装调用方的适配器：非当前页返回占位View */
    private class LazyAdapter extends PagerAdapter {
        private final PagerAdapter inner;

        LazyAdapter(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean isPlaceholder(Object object) {
            return object instanceof Placeholder;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == getCurrentItem()) {
                return inner.instantiateItem(container, position);
            }
            Placeholder placeholder = new Placeholder(container.getContext(), position);
            container.addView(placeholder);
            return placeholder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (isPlaceholder(object)) {
                container.removeView((View) object);
            } else {
                inner.destroyItem(container, position, object);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (!isPlaceholder(object)) {
                inner.setPrimaryItem(container, position, object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return isPlaceholder(object) ? view == object : inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            if (isPlaceholder(object)) {
                int position = ((Placeholder) object).position;
                return position == getCurrentItem() || position >= getCount() ? POSITION_NONE : position;
            }
            return inner.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return inner.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return inner.getPageWidth(position);
        }

        @Override
        public Parcelable saveState() {
            return inner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            inner.restoreState(state, loader);
        }
    }

    /** 尚未加载的页面 */
    private static class Placeholder extends View {
        final int position;

        Placeholder(Context context, int position) {
            super(context);
            this.position = position;
        }
    }
}
