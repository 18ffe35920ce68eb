package com.landevan.duihuaedit.novel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.paiba.app000005.common.uibase.SZBaseActivity;
import com.paiba.app000005.common.utils.ViewFinder;
import com.landevan.duihuaedit.novel.adapter.CataLogAdapter;
import com.landevan.duihuaedit.novel.bean.CataLogsObject;
import com.landevan.duihuaedit.novel.presenter.CataLogPersenter;
import com.landevan.duihuaedit.novel.viewinterface.CataLogView;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;

@Metadata(
   mv = {1, 1, 16},
   bv = {1, 0, 3},
   k = 1,
   d1 = {"\0f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u00012\u00020\u0002B\u0005\u00a2\u0006\u0002\u0010\u0003J\u000e\u0010 \u001a\b\u0012\u0004\u0012\u00020\n0\tH\u0016J\b\u0010!\u001a\u00020\u0007H\u0016J\b\u0010\"\u001a\u00020#H\u0002J\b\u0010$\u001a\u00020#H\u0016J\u0012\u0010%\u001a\u00020#2\b\u0010&\u001a\u0004\u0018\u00010'H\u0014J\u001a\u0010(\u001a\u00020)2\u0006\u0010*\u001a\u00020+2\b\u0010,\u001a\u0004\u0018\u00010-H\u0016J\u000e\u0010.\u001a\u00020#2\u0006\u0010/\u001a\u00020)J\u0010\u00100\u001a\u00020#2\u0006\u00101\u001a\u00020+H\u0016R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\b\u001a\b\u0012\u0004\u0012\u00020\n0\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001b\u0010\u000b\u001a\u00020\f8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000f\u0010\u0010\u001a\u0004\b\r\u0010\u000eR\u000e\u0010\u0011\u001a\u00020\u0012X\u0082\u000e\u00a2\u0006\u0002\n\0R\u001b\u0010\u0013\u001a\u00020\u00148BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0017\u0010\u0010\u001a\u0004\b\u0015\u0010\u0016R\u001b\u0010\u0018\u001a\u00020\u00198BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u001c\u0010\u0010\u001a\u0004\b\u001a\u0010\u001bR\u001b\u0010\u001d\u001a\u00020\u00198BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u001f\u0010\u0010\u001a\u0004\b\u001e\u0010\u001b\u00a8\u00062"},
   d2 = {"Lcom/landevan/duihuaedit/novel/CataLogActivity;", "Lcom/paiba/app000005/common/uibase/SZBaseActivity;", "Lcom/landevan/duihuaedit/novel/viewinterface/CataLogView;", "()V", "adapter", "Lcom/landevan/duihuaedit/novel/adapter/CataLogAdapter;", "chapterId", "", "list", "Ljava/util/ArrayList;", "Lcom/landevan/duihuaedit/novel/bean/CataLogsObject$CatLog;", "listview", "Landroid/widget/ListView;", "getListview", "()Landroid/widget/ListView;", "listview$delegate", "Lkotlin/properties/ReadOnlyProperty;", "presenter", "Lcom/landevan/duihuaedit/novel/presenter/CataLogPersenter;", "rlClose", "Landroid/widget/RelativeLayout;", "getRlClose", "()Landroid/widget/RelativeLayout;", "rlClose$delegate", "tvChapterNum", "Landroid/widget/TextView;", "getTvChapterNum", "()Landroid/widget/TextView;", "tvChapterNum$delegate", "tvNovelName", "getTvNovelName", "tvNovelName$delegate", "getList", "getNovelId", "initView", "", "notification", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onKeyDown", "", "keyCode", "", "event", "Landroid/view/KeyEvent;", "out", "isSelect", "showCount", "count", "app_baseRelease"}
)
public final class CataLogActivity extends SZBaseActivity implements CataLogView {
   private final ReadOnlyProperty tvNovelName$delegate = ViewFinder.find(this, R.id.tv_novel_name);
   private final ReadOnlyProperty tvChapterNum$delegate = ViewFinder.find(this, R.id.tv_chapter_num);
   private final ReadOnlyProperty listview$delegate = ViewFinder.find(this, R.id.listview);
   private final ReadOnlyProperty rlClose$delegate = ViewFinder.find(this, R.id.rl_close);
   private ArrayList<CataLogsObject.CatLog> list = new ArrayList();
   private CataLogAdapter adapter = new CataLogAdapter();
   private CataLogPersenter presenter = new CataLogPersenter();
   private String chapterId = "";
   private HashMap _$_findViewCache;
   public NBSTraceUnit _nbs_trace;
   // Property references handed to the view delegates
   static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CataLogActivity.class), "tvNovelName", "getTvNovelName()Landroid/widget/TextView;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CataLogActivity.class), "tvChapterNum", "getTvChapterNum()Landroid/widget/TextView;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CataLogActivity.class), "listview", "getListview()Landroid/widget/ListView;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CataLogActivity.class), "rlClose", "getRlClose()Landroid/widget/RelativeLayout;"))};

   private final TextView getTvNovelName() {
      return (TextView)this.tvNovelName$delegate.getValue(this, $$delegatedProperties[0]);
   }

   private final TextView getTvChapterNum() {
      return (TextView)this.tvChapterNum$delegate.getValue(this, $$delegatedProperties[1]);
   }

   private final ListView getListview() {
      return (ListView)this.listview$delegate.getValue(this, $$delegatedProperties[2]);
   }

   private final RelativeLayout getRlClose() {
      return (RelativeLayout)this.rlClose$delegate.getValue(this, $$delegatedProperties[3]);
   }

   public static final String access$getChapterId$p(CataLogActivity activity) {
      return activity.chapterId;
   }

   public static final void access$setChapterId$p(CataLogActivity activity, String chapterId) {
      activity.chapterId = chapterId;
   }

   public static final void access$setList$p(CataLogActivity activity, ArrayList list) {
      activity.list = list;
   }

   public static final ArrayList access$getList$p(CataLogActivity activity) {
      return activity.list;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      NBSTraceEngine.startTracing(this.getClass().getName());
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_catalog);
      this.setBaseFeatureEnabled(false);
      this.initView();
      this.presenter.attachView((CataLogView)this);
      this.presenter.loadData();
      NBSAppInstrumentation.activityCreateEndIns();
   }

   private final void initView() {
      TextView novelNameView = this.getTvNovelName();
      String novelName = this.getIntent().getStringExtra("novel_name");
      novelNameView.setText(novelName != null ? (CharSequence)novelName : (CharSequence)"");
      String chapterIdExtra = this.getIntent().getStringExtra("chapter_id");
      this.chapterId = chapterIdExtra == null ? "" : chapterIdExtra;
      this.adapter.setChapterId(this.chapterId);
      this.adapter.setContext((Context)this);
      this.adapter.setList(this.list);
      this.getListview().setAdapter((ListAdapter)this.adapter);
      this.getRlClose().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            CataLogActivity.this.closeActivity(false);
            NBSActionInstrumentation.onClickEventExit();
         }
      }));
      this.getListview().setOnItemClickListener((AdapterView.OnItemClickListener)(new AdapterView.OnItemClickListener() {
         @Override
         public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            String currentId = CataLogActivity.access$getChapterId$p(CataLogActivity.this);
            String selectedId = String.valueOf(((CataLogsObject.CatLog)CataLogActivity.access$getList$p(CataLogActivity.this).get(position)).chapterId);
            if (!currentId.equals(selectedId)) {
               CataLogActivity.access$setChapterId$p(CataLogActivity.this, String.valueOf(((CataLogsObject.CatLog)CataLogActivity.access$getList$p(CataLogActivity.this).get(position)).chapterId));
               CataLogActivity.this.closeActivity(true);
            } else {
               // Same chapter picked again: just close without a result
               CataLogActivity.this.finish();
               CataLogActivity.this.overridePendingTransition(R.anim.in_from_up, R.anim.out_to_up);
            }

            NBSActionInstrumentation.onItemClickExit();
         }
      }));
   }

   @Override
   public void showCount(int count) {
      this.getTvChapterNum().setText((CharSequence)("共" + count + "章"));
   }

   @Override
   public ArrayList<CataLogsObject.CatLog> getList() {
      return this.list;
   }

   @Override
   public void notification() {
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public String getNovelId() {
      String novelId = this.getIntent().getStringExtra("novel_id");
      Intrinsics.checkExpressionValueIsNotNull(novelId, "intent.getStringExtra(\"novel_id\")");
      return novelId;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == 4) {
         this.closeActivity(false);
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public final void closeActivity(boolean isSelect) {
      if (isSelect) {
         Intent intent = new Intent();
         intent.putExtra("chapter_id", this.chapterId);
         this.setResult(200, intent);
      }

      this.finish();
      this.overridePendingTransition(R.anim.in_from_up, R.anim.out_to_up);
   }

   @Override
   public void onRestart() {
      NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
      super.onStop();
   }

   public void clearViewCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   // Looks up a view by id once and caches it
   public View findCachedView(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }
}
