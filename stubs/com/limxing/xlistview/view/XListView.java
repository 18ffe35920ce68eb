// Stand-in for the XListView library: a ListView with a pull-to-refresh header row and a load-more footer.
package com.limxing.xlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private IXListViewListener listener;
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private float lastY;
    private int headerHeight;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = row(context);
        header.setHeight(0);
        addHeaderView(header, null, false);
        footer = row(context);
        footer.setHeight(threshold);
        footer.setText("加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private TextView row(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable) {
            showHeader(0, "");
        }
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable == pullLoad) {
            return;
        }
        pullLoad = enable;
        if (enable) {
            addFooterView(footer, null, false);
        } else {
            removeFooterView(footer);
        }
    }

    public void stopRefresh(boolean success) {
        refreshing = false;
        showHeader(0, "");
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("加载更多");
    }

    private void showHeader(int height, String text) {
        headerHeight = height;
        header.setHeight(height);
        header.setText(text);
    }

    private void startLoadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footer.setText("正在加载…");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = (ev.getRawY() - lastY) / 2;
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
                    showHeader((int) pulled, pulled > threshold ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = ev.getRawY() - lastY;
                if (pullRefresh && !refreshing && headerHeight > 0) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    if (moved / 2 > threshold && listener != null) {
                        refreshing = true;
                        showHeader(threshold, "正在刷新…");
                        listener.onRefresh();
                    } else {
                        showHeader(0, "");
                    }
                } else if (-moved > threshold && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
