/*
 * Drives a screen where the user picks a cover image, enters a novel's title and intro, optionally
 * attaches one activity tag, and publishes the novel. onCreate binds the views, loads the saved
 * brief when the "type" extra is "0", and always loads the tag list. Tapping the cover opens the
 * photo picker, and onActivityResult uploads the chosen file. The upload's JSON reply, or the
 * saved cover's JSON, goes into fileString. commit refuses to post to /book/publish until
 * fileString is set and the title length is valid. The views are read lazily through
 * ReadOnlyProperty delegates, and each getter passes its matching viewProperties entry.
 */
package com.landevan.duihuaedit.novel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bmy.bmynovel.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.paiba.app000005.account.AccountManager;
import com.paiba.app000005.common.http.HttpPostRequest;
import com.paiba.app000005.common.uibase.SZBaseActivity;
import com.paiba.app000005.common.utils.ImageLoader;
import com.paiba.app000005.common.utils.ToastUtil;
import com.paiba.app000005.common.utils.ViewFinder;
import com.landevan.duihuaedit.main.bean.NovelObject;
import com.landevan.duihuaedit.novel.bean.ActItem;
import com.landevan.duihuaedit.novel.bean.NovelBriefResponse;
import com.landevan.duihuaedit.novel.bean.PublishResult;
import com.landevan.duihuaedit.personal.UserPicResult;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.http.callback.JsonCallback;
import platform.http.callback.ListCallback;
import platform.photo.picker.PhotoPicker;

/**
 * Shared state sits in three places: fileString, written by the upload and brief callbacks and
 * read by commit; type, copied from the intent; and the tag view, whose selected flag and tag
 * object carry the chosen activity id into commit.
 */
public final class UploadCoverActivity extends SZBaseActivity {

    /**
     * Each getter passes viewProperties at the same index as the field's position in that array,
     * from 0 for ivBack to 9 for llTag, so adding a view means adding a field, a getter and an
     * array entry at one shared index.
     */
    private final ImageButton getIvBack() {
        return (ImageButton) this.ivBack.getValue(this, viewProperties[0]);
    }

    private final TextView getRightText() {
        return (TextView) this.rightText.getValue(this, viewProperties[1]);
    }

    private final TextView getTvTitle() {
        return (TextView) this.tvTitle.getValue(this, viewProperties[2]);
    }

    private final ImageView getIvCover() {
        return (ImageView) this.ivCover.getValue(this, viewProperties[3]);
    }

    private final EditText getEtName() {
        return (EditText) this.etName.getValue(this, viewProperties[4]);
    }

    private final EditText getEtDes() {
        return (EditText) this.etDes.getValue(this, viewProperties[5]);
    }

    private final TextView getTvOther() {
        return (TextView) this.tvOther.getValue(this, viewProperties[6]);
    }

    private final LinearLayout getLlRoot() {
        return (LinearLayout) this.llRoot.getValue(this, viewProperties[7]);
    }

    private final TextView getTvTag() {
        return (TextView) this.tvTag.getValue(this, viewProperties[8]);
    }

    private final LinearLayout getLlTag() {
        return (LinearLayout) this.llTag.getValue(this, viewProperties[9]);
    }

    /**
     * Each delegate holds only a layout id. The getters are first called in initViews, which
     * onCreate runs after setContentView has inflated activity_upload_cover.
     */
    private final ReadOnlyProperty ivBack = ViewFinder.find(this, R.id.common_title_bar_left_button);
    private final ReadOnlyProperty rightText = ViewFinder.find(this, R.id.common_title_bar_right_text_view);
    private final ReadOnlyProperty tvTitle = ViewFinder.find(this, R.id.common_title_bar_title_text_view);
    private final ReadOnlyProperty ivCover = ViewFinder.find(this, R.id.iv_cover);
    private final ReadOnlyProperty etName = ViewFinder.find(this, R.id.et_novel_title);
    private final ReadOnlyProperty etDes = ViewFinder.find(this, R.id.et_novel_des);
    private final ReadOnlyProperty tvOther = ViewFinder.find(this, R.id.tv_other);
    private final ReadOnlyProperty llRoot = ViewFinder.find(this, R.id.ll_root);
    // JSON of the chosen cover, sent as "cover" when publishing
    private String fileString = "";
    /**
     * Holds the "type" intent extra. Only the value "0" makes onCreate prefill the form from the
     * server.
     */
    private String type = "";
    private final ReadOnlyProperty tvTag = ViewFinder.find(this, R.id.tv_tag);
    private final ReadOnlyProperty llTag = ViewFinder.find(this, R.id.ll_tag);
    /**
     * Id-to-view map for findCachedView. It starts null, is created on the first lookup and is
     * emptied by clearViewCache.
     */
    private HashMap viewCache;
    // Property references passed to the view delegates, indexed like the getters above
    static final KProperty[] viewProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "ivBack", "getIvBack()Landroid/widget/ImageButton;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "rightText", "getRightText()Landroid/widget/TextView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "tvTitle", "getTvTitle()Landroid/widget/TextView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "ivCover", "getIvCover()Landroid/widget/ImageView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "etName", "getEtName()Landroid/widget/EditText;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "etDes", "getEtDes()Landroid/widget/EditText;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "tvOther", "getTvOther()Landroid/widget/TextView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "llRoot", "getLlRoot()Landroid/widget/LinearLayout;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "tvTag", "getTvTag()Landroid/widget/TextView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadCoverActivity.class), "llTag", "getLlTag()Landroid/widget/LinearLayout;"))};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upload_cover);
        this.initViews();
        // The caller is expected to supply "type", because equals is called on it directly. Any
        // value other than "0" leaves the form empty for a fresh cover.
        String typeExtra = this.getIntent().getStringExtra("type");
        this.type = typeExtra;
        if (this.type.equals("0")) {
            this.getNovelCover();
        }

        // The tag list is fetched for both new and existing novels, and its callback decides
        // whether the tag row shows.
        this.getTagList();
    }

    public final void initViews() {
        this.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NBSActionInstrumentation.onClickEventEnter(it, this);
                UploadCoverActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The title bar's right-hand text acts as the publish button. A visibility value of 0 is
        // View.VISIBLE.
        this.getRightText().setText("发布");
        this.getRightText().setTextColor(this.getResources().getColor(R.color.c_fc6b8a));
        this.getRightText().setVisibility(0);
        this.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NBSActionInstrumentation.onClickEventEnter(it, this);
                UploadCoverActivity.this.commit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.getTvTitle().setText("封面信息");
        this.getIvCover().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NBSActionInstrumentation.onClickEventEnter(it, this);
                // The picker's result comes back through onActivityResult, which then performs the
                // upload.
                PhotoPicker.pick(UploadCoverActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A tap on the background only hides the soft keyboard.
        this.getLlRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NBSActionInstrumentation.onClickEventEnter(it, this);
                UploadCoverActivity.this.hideKeyboard();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Toggles whether the activity tag is attached when publishing
        this.getTvTag().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NBSActionInstrumentation.onClickEventEnter(it, this);
                // The view's selected flag is the only record of the user's choice. commit checks
                // it to decide whether to send act_id, and the text colour mirrors it: c_fc6b8a
                // when selected, c_999999 when not.
                if (UploadCoverActivity.this.getTvTag().isSelected()) {
                    UploadCoverActivity.this.getTvTag().setTextColor(UploadCoverActivity.this.getResources().getColor(R.color.c_999999));
                    UploadCoverActivity.this.getTvTag().setSelected(false);
                } else {
                    UploadCoverActivity.this.getTvTag().setTextColor(UploadCoverActivity.this.getResources().getColor(R.color.c_fc6b8a));
                    UploadCoverActivity.this.getTvTag().setSelected(true);
                }

                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Checks happen in order: the cover first, then the title length. With no cover, the cover
     * prompt shows whatever the title is. With a cover and a 16-character title, the 1-15 message
     * shows and nothing is sent.
     */
    public final void commit() {
        if (TextUtils.isEmpty(this.fileString)) {
            ToastUtil.show("请上传封面");
        } else if (this.getEtName().getText().toString().length() >= 1 && this.getEtName().getText().toString().length() <= 15) {
            HashMap<String, String> argu = new HashMap<>();
            AccountManager accountManager = AccountManager.getInstance();
            // The user id and token are read from the AccountManager singleton for each request
            // rather than stored in this activity.
            argu.put("user_id", accountManager.getUserId());
            accountManager = AccountManager.getInstance();
            argu.put("token", accountManager.getToken());
            // novel_id is passed through unchanged from the intent that started this screen.
            argu.put("novel_id", this.getIntent().getStringExtra("novel_id"));
            argu.put("name", this.getEtName().getText().toString());
            // cover carries whichever JSON string was stored last, either the upload reply or the
            // saved brief's cover object.
            argu.put("cover", this.fileString);
            argu.put("intro", this.getEtDes().getText().toString());
            if (this.getTvTag().isSelected()) {
                // The id arrives as the view's tag object set in getTagList, and toString turns it
                // into the request value.
                argu.put("act_id", this.getTvTag().getTag().toString());
            }

            // On success the screen opens NovelPubSuccessActivity with the share information as a
            // Serializable extra, then finishes itself so that Back does not return to the filled
            // form.
            new HttpPostRequest("/book/publish").post(argu, new JsonCallback<PublishResult>() {
                @Override
                public void onSuccess(PublishResult data) {
                    Intent intent = new Intent(UploadCoverActivity.this, NovelPubSuccessActivity.class);
                    // Intrinsics.throwNpe throws a NullPointerException, so a null reply fails
                    // here before any intent extra is read.
                    if (data == null) {
                        Intrinsics.throwNpe();
                    }

                    intent.putExtra("share", (Serializable) data.shareInformation);
                    UploadCoverActivity.this.startActivity(intent);
                    ToastUtil.show("发布成功");
                    UploadCoverActivity.this.finish();
                }
            });
        } else {
            ToastUtil.show("作品名需为1-15字");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is ignored, so nothing is uploaded and the current cover stays.
        if (data != null) {
            PhotoPicker.handleResult(requestCode, resultCode, data, new PhotoPicker.PhotoPickerCallback() {
                @Override
                public final void onPicked(List<String> imageList) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("type", "cover");
                    // Only the first path in the picked list is uploaded, under the part name
                    // "uploadfile" with type "cover".
                    File file = new File(imageList.get(0));
                    HashMap<String, File> files = new HashMap<>();
                    files.put("uploadfile", file);
                    // The loading dialog opened here is closed in onFinish rather than in
                    // onSuccess, so it is dismissed by that callback even when onSuccess is not
                    // called.
                    UploadCoverActivity.this.showLoadingDialog();
                    new HttpPostRequest("/upload/user_pic").post(param, files, new JsonCallback<UserPicResult>() {
                        @Override
                        public void onSuccess(UserPicResult result) {
                            ImageView cover = UploadCoverActivity.this.getIvCover();
                            if (result == null) {
                                Intrinsics.throwNpe();
                            }

                            // The preview is loaded from the URL returned by the server, not from
                            // the local file.
                            ImageLoader.display(cover, result.image.url);
                            // A visibility value of 8 is View.GONE. It hides tv_other once a cover
                            // exists.
                            UploadCoverActivity.this.getTvOther().setVisibility(8);
                            // The whole upload reply is serialized and later sent as "cover". The
                            // brief path instead serializes data.cover, a different object.
                            UploadCoverActivity.this.fileString = JSON.toJSONString(result);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            UploadCoverActivity.this.hideLoadingDialog();
                        }
                    });
                }
            });
        }

    }

    /**
     * Fetches the novel's saved brief and, only when its cover image has a non-empty URL, fills
     * the cover preview, the intro, the title and fileString.
     */
    public final void getNovelCover() {
        HashMap<String, String> argu = new HashMap<>();
        AccountManager accountManager = AccountManager.getInstance();
        argu.put("user_id", accountManager.getUserId());
        accountManager = AccountManager.getInstance();
        argu.put("token", accountManager.getToken());
        argu.put("novel_id", this.getIntent().getStringExtra("novel_id"));
        new HttpPostRequest("/book/brief").post(argu, new JsonCallback<NovelBriefResponse>() {
            @Override
            public void onSuccess(NovelBriefResponse data) {
                // The name doubles as the check that the novel has a brief at all; with no name, no
                // cover or no cover URL the form stays empty and fileString keeps its previous value.
                if (data != null && !TextUtils.isEmpty(data.name) && data.cover != null) {
                    // A cover object without an image throws here inside the callback, before any
                    // view or field changes.
                    NovelObject.CoverImage image = data.cover.image;
                    if (image == null) {
                        Intrinsics.throwNpe();
                    }

                    if (!TextUtils.isEmpty(image.url)) {
                        // fileString is set before the views are filled, so if the user publishes
                        // without picking a new image, the existing cover is reused.
                        UploadCoverActivity.this.fileString = JSON.toJSONString(data.cover);
                        ImageView cover = UploadCoverActivity.this.getIvCover();
                        // The image is read again from data.cover and checked again before
                        // display, in the same way as the first read.
                        image = data.cover.image;
                        if (image == null) {
                            Intrinsics.throwNpe();
                        }

                        ImageLoader.display(cover, image.url);
                        UploadCoverActivity.this.getEtDes().setText(data.intro);
                        UploadCoverActivity.this.getEtName().setText(data.name);
                        UploadCoverActivity.this.getTvOther().setVisibility(8);
                    }
                }

            }
        });
    }

    /**
     * Posts an empty argument map, because the activity list needs no user fields.
     */
    public final void getTagList() {
        HashMap<String, String> argu = new HashMap<>();
        new HttpPostRequest("/book/act_list").post(argu, new ListCallback<ActItem>() {
            @Override
            public void onSuccess(ArrayList<ActItem> data) {
                // Only the first activity is offered. Its name becomes the label, and its id is
                // stored as the view's tag for commit to send.
                if (data.size() > 0) {
                    UploadCoverActivity.this.getLlTag().setVisibility(0);
                    UploadCoverActivity.this.getTvTag().setVisibility(0);
                    UploadCoverActivity.this.getTvTag().setText(data.get(0).name);
                    // The tag starts unselected on every load, so the user must tap it to attach
                    // the activity.
                    UploadCoverActivity.this.getTvTag().setSelected(false);
                    UploadCoverActivity.this.getTvTag().setTextColor(UploadCoverActivity.this.getResources().getColor(R.color.c_999999));
                    UploadCoverActivity.this.getTvTag().setTag(data.get(0).id);
                } else {
                    // An empty list hides both the row and the label, so the tag can't be tapped
                    // and commit never finds it selected.
                    UploadCoverActivity.this.getLlTag().setVisibility(8);
                    UploadCoverActivity.this.getTvTag().setVisibility(8);
                }

            }
        });
    }

    /**
     * Empties the cache without dropping the map, so the next lookup queries the view tree again.
     */
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    // Looks up a view by id, caching the result
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null result from findViewById is stored too. Because get then returns null for it, the
        // lookup is retried on each call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
