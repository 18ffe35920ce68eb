package com.landevan.duihuaedit.novel;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;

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

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      NBSTraceEngine.startTracing(this.getClass().getName());
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_catalog);
      this.setBaseFeatureEnabled(false);
      this.initView();
      this.presenter.attachView(this);
      this.presenter.loadData();
      NBSAppInstrumentation.activityCreateEndIns();
   }

   private final void initView() {
      TextView novelNameView = this.getTvNovelName();
      String novelName = this.getIntent().getStringExtra("novel_name");
      novelNameView.setText(novelName != null ? novelName : "");
      String chapterIdExtra = this.getIntent().getStringExtra("chapter_id");
      this.chapterId = chapterIdExtra == null ? "" : chapterIdExtra;
      this.adapter.setChapterId(this.chapterId);
      this.adapter.setContext(this);
      this.adapter.setList(this.list);
      this.getListview().setAdapter(this.adapter);
      this.getRlClose().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            CataLogActivity.this.closeActivity(false);
            NBSActionInstrumentation.onClickEventExit();
         }
      });
      this.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            String currentId = CataLogActivity.this.chapterId;
            String selectedId = String.valueOf(list.get(position).chapterId);
            if (!currentId.equals(selectedId)) {
               CataLogActivity.this.chapterId = String.valueOf(list.get(position).chapterId);
               CataLogActivity.this.closeActivity(true);
            } else {
               // Same chapter picked again: just close without a result
               CataLogActivity.this.finish();
               CataLogActivity.this.overridePendingTransition(R.anim.in_from_up, R.anim.out_to_up);
            }

            NBSActionInstrumentation.onItemClickExit();
         }
      });
   }

   @Override
   public void showCount(int count) {
      this.getTvChapterNum().setText("共" + count + "章");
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
      if (keyCode == KeyEvent.KEYCODE_BACK) {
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
