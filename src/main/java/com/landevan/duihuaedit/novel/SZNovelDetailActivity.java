/*
 * Shows one novel's detail screen. onCreate makes the window full screen with no title, inflates
 * the layout and wires the click listeners. It then attaches itself to a NovelDetailPresenter and
 * asks it to load. The presenter reads the id through getNovelId and reports back through
 * showLoading, hideLoading, showData, loadSuccess and loadFail. Each view is reached through a
 * ViewFinder delegate paired by index with a KProperty entry. The loaded novel is kept in a field
 * that the click handlers read.
 */
package com.landevan.duihuaedit.novel;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.paiba.app000005.common.push.PageJumper;
import com.paiba.app000005.common.uibase.SZBaseActivity;
import com.paiba.app000005.common.utils.ImageLoader;
import com.paiba.app000005.common.utils.ViewFinder;
import com.landevan.duihuaedit.common.widget.LoadFailView;
import com.landevan.duihuaedit.main.bean.NovelObject;
import com.landevan.duihuaedit.novel.presenter.NovelDetailPresenter;
import com.landevan.duihuaedit.novel.viewinterface.NovelDetailView;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class SZNovelDetailActivity extends SZBaseActivity implements NovelDetailView {
    // Property references handed to the view delegates, indexed in the order below
    static final KProperty[] delegatedProperties = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "ivNovelCover", "getIvNovelCover()Landroid/widget/ImageView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "tvReadNum", "getTvReadNum()Landroid/widget/TextView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "tvStartRead", "getTvStartRead()Landroid/widget/TextView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "tvCommentNum", "getTvCommentNum()Landroid/widget/TextView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "tvNovelDes", "getTvNovelDes()Landroid/widget/TextView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "tvAuthor", "getTvAuthor()Landroid/widget/TextView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "tvNovelName", "getTvNovelName()Landroid/widget/TextView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SZNovelDetailActivity.class),
                    "loadFail", "getLoadFail()Lcom/landevan/duihuaedit/common/widget/LoadFailView;"))};

    /**
     * Each delegate is read in a getter below together with the delegatedProperties entry at the
     * index of the same name, so reordering that array means updating every getter's index.
     */
    private final ReadOnlyProperty ivNovelCoverDelegate = ViewFinder.find(this, R.id.iv_novel_cover);

    private final ReadOnlyProperty tvReadNumDelegate = ViewFinder.find(this, R.id.tv_read_num);

    private final ReadOnlyProperty tvStartReadDelegate = ViewFinder.find(this, R.id.tv_start_read);

    private final ReadOnlyProperty tvCommentNumDelegate = ViewFinder.find(this, R.id.tv_comment_num);

    private final ReadOnlyProperty tvNovelDesDelegate = ViewFinder.find(this, R.id.tv_novel_des);

    private final ReadOnlyProperty tvAuthorDelegate = ViewFinder.find(this, R.id.tv_author);

    private final ReadOnlyProperty tvNovelNameDelegate = ViewFinder.find(this, R.id.tv_novel_name);

    private final ReadOnlyProperty loadFailDelegate = ViewFinder.find(this, R.id.loadFail);

    /**
     * Created with the activity but has no view until attachView runs in onCreate.
     */
    private NovelDetailPresenter presenter = new NovelDetailPresenter();

    /**
     * Null until showData stores a result, so any tap before a successful load is ignored by the
     * listeners' null checks.
     */
    private NovelObject novel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this and the fullscreen
        // flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_detail);
        // Runs after setContentView so the view ids the getters look up belong to the inflated
        // activity_novel_detail layout.
        initViews();
        // Attaching before loadData gives the presenter a view to report loading, data and failure
        // to.
        presenter.attachView(this);
        presenter.loadData();
    }

    @Override
    public String getNovelId() {
        // Null when the starting intent carries no "novel_id" extra.
        return getIntent().getStringExtra("novel_id");
    }

    public final void initViews() {
        // The start-read button and the cover do the same thing: open the target for novel.id and
        // close this screen, so back navigation skips the detail page.
        getTvStartRead().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (novel != null) {
                    PageJumper.jump(SZNovelDetailActivity.this, novel.id);
                    finish();
                }
            }
        });
        getIvNovelCover().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (novel != null) {
                    PageJumper.jump(SZNovelDetailActivity.this, novel.id);
                    finish();
                }
            }
        });
        // Unlike the two handlers above, the comment count opens novel.commentId and leaves this
        // screen open underneath.
        getTvCommentNum().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (novel != null) {
                    PageJumper.jump(SZNovelDetailActivity.this, novel.commentId);
                }
            }
        });
        // Retrying calls the same loadData as onCreate, so the presenter's loadSuccess or loadFail
        // callback decides whether the fail view stays shown.
        getLoadFail().setReloadListener(new LoadFailView.OnReloadListener() {
            @Override
            public void onReload() {
                presenter.loadData();
            }
        });
    }

    @Override
    public void showData(NovelObject novelObj) {
        // A null result is stored too, which clears any earlier novel so the click handlers stop
        // acting, while the views keep their previous text.
        this.novel = novelObj;
        if (this.novel != null) {
            // The cover image is loaded from the nested cover.image.url, with icon_book_default
            // passed alongside it.
            ImageLoader.display(getIvNovelCover(), novel.cover.image.url, R.drawable.icon_book_default);
            getTvAuthor().setText(novel.author);
            getTvCommentNum().setText(novel.commentNum);
            getTvNovelDes().setText(novel.description);
            getTvNovelName().setText(novel.title);
            getTvReadNum().setText(novel.readNum);
        }
    }

    @Override
    public void loadFail() {
        // Only visibility changes here; the text views keep whatever showData last set.
        getLoadFail().setVisibility(View.VISIBLE);
    }

    @Override
    public void loadSuccess() {
        getLoadFail().setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // Loading feedback is left to the dialog helpers of SZBaseActivity.
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * Index 6 is tvNovelName in delegatedProperties. The other getters follow the same table:
     * ivNovelCover 0, tvReadNum 1, tvStartRead 2, tvCommentNum 3, tvNovelDes 4, tvAuthor 5,
     * loadFail 7.
     */
    private final TextView getTvNovelName() {
        return (TextView) tvNovelNameDelegate.getValue(this, delegatedProperties[6]);
    }

    /**
     * Returned as the custom LoadFailView so setReloadListener is reachable; the other getters
     * cast to plain TextView or ImageView.
     */
    private final LoadFailView getLoadFail() {
        return (LoadFailView) loadFailDelegate.getValue(this, delegatedProperties[7]);
    }

    private final TextView getTvReadNum() {
        return (TextView) tvReadNumDelegate.getValue(this, delegatedProperties[1]);
    }

    private final TextView getTvCommentNum() {
        return (TextView) tvCommentNumDelegate.getValue(this, delegatedProperties[3]);
    }

    private final TextView getTvStartRead() {
        return (TextView) tvStartReadDelegate.getValue(this, delegatedProperties[2]);
    }

    private final TextView getTvAuthor() {
        return (TextView) tvAuthorDelegate.getValue(this, delegatedProperties[5]);
    }

    private final TextView getTvNovelDes() {
        return (TextView) tvNovelDesDelegate.getValue(this, delegatedProperties[4]);
    }

    private final ImageView getIvNovelCover() {
        return (ImageView) ivNovelCoverDelegate.getValue(this, delegatedProperties[0]);
    }
}
