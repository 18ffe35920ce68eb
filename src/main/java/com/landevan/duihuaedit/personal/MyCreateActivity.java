package com.landevan.duihuaedit.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.limxing.xlistview.view.XListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.paiba.app000005.common.push.PageJumper;
import com.paiba.app000005.common.uibase.SZBaseActivity;
import com.paiba.app000005.common.utils.ViewFinder;
import com.landevan.duihuaedit.account.bean.EditCompleteEvent;
import com.landevan.duihuaedit.main.bean.NovelObject;
import com.landevan.duihuaedit.personal.adapter.AllCreateAdapter;
import com.landevan.duihuaedit.personal.bean.CreateObject;
import com.landevan.duihuaedit.personal.presenter.MyCreatePresenter;
import com.landevan.duihuaedit.personal.viewinterface.MyCreateView;

import de.greenrobot.event.EventBus;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;

public final class MyCreateActivity
  extends SZBaseActivity
  implements MyCreateView, XListView.IXListViewListener
{
  // Property references handed to the view delegates
  static final KProperty[] delegatedProperties = {
    (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyCreateActivity.class), "title", "getTitle()Landroid/widget/TextView;")),
    (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyCreateActivity.class), "back", "getBack()Landroid/widget/ImageButton;")),
    (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyCreateActivity.class), "rlAddCreate", "getRlAddCreate()Landroid/widget/RelativeLayout;")),
    (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyCreateActivity.class), "listview", "getListview()Lcom/limxing/xlistview/view/XListView;"))
  };
  private final ReadOnlyProperty title$delegate = ViewFinder.find(this, R.id.common_title_bar_title_text_view);
  private final ReadOnlyProperty back$delegate = ViewFinder.find(this, R.id.common_title_bar_left_button);
  private final ReadOnlyProperty rlAddCreate$delegate = ViewFinder.find(this, R.id.rl_add_create);
  private final ReadOnlyProperty listview$delegate = ViewFinder.find(this, R.id.listview);
  private AllCreateAdapter adapter = new AllCreateAdapter(this);
  private MyCreatePresenter presenter = new MyCreatePresenter();
  private ArrayList<NovelObject> list = new ArrayList();
  private int page;
  private CreateObject myCreateObject;
  private String refreshType = "new";
  private HashMap _$_findViewCache;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_create);
    initViews();
    presenter.attachView(this);
    EventBus.getDefault().register(this);
  }
  
  public final void initViews()
  {
    getTitleView().setText("我的创作");
    getBack().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        finish();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    adapter.setContext(this);
    adapter.setData(this.list);
    getListview().setAdapter(this.adapter);
    getListview().setXListViewListener(this);
    getRlAddCreate().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (myCreateObject != null)
        {
          CreateObject createObject = myCreateObject;
          if (createObject == null) {
            Intrinsics.throwNpe();
          }
          PageJumper.jump(MyCreateActivity.this, createObject.jumpUrl);
        }
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }
  
  @Override
  public String getLastParam()
  {
    return refreshType;
  }
  
  @Override
  public ArrayList<NovelObject> getDataList()
  {
    return list;
  }
  
  @Override
  public void stopRefresh()
  {
    getListview().stopRefresh(true);
  }
  
  @Override
  public void stopLoadMore()
  {
    getListview().stopLoadMore();
  }
  
  @Override
  public void notifityDataChanged()
  {
    adapter.notifyDataSetChanged();
  }
  
  // Next page number to request: restarts at 1 on refresh, else follows the last loaded page
  @Override
  public String getType()
  {
    if ((!refreshType.equals("new")) && (myCreateObject != null))
    {
      CreateObject createObject = myCreateObject;
      if (createObject == null) {
        Intrinsics.throwNpe();
      }
      page = createObject.page;
    }
    else
    {
      page = 0;
    }
    page += 1;
    return String.valueOf(page);
  }
  
  @Override
  public void noLoadMore()
  {
    getListview().setPullLoadEnable(false);
  }
  
  @Override
  public void haveLoadMore()
  {
    getListview().setPullLoadEnable(true);
  }
  
  @Override
  public void setCreateObject(CreateObject createObject)
  {
    myCreateObject = createObject;
  }
  
  @Override
  public void onRefresh()
  {
    refreshType = "new";
    presenter.loadData();
  }
  
  @Override
  public void onLoadMore()
  {
    refreshType = "next";
    presenter.loadData();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
  
  public final void onEventMainThread(EditCompleteEvent event)
  {
    Intrinsics.checkParameterIsNotNull(event, "event");
    refreshType = "new";
    presenter.loadData();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    refreshType = "new";
    presenter.loadData();
  }
  
  private final XListView getListview()
  {
    return (XListView)listview$delegate.getValue(this, delegatedProperties[3]);
  }
  
  private final TextView getTitleView()
  {
    return (TextView)title$delegate.getValue(this, delegatedProperties[0]);
  }
  
  private final RelativeLayout getRlAddCreate()
  {
    return (RelativeLayout)rlAddCreate$delegate.getValue(this, delegatedProperties[2]);
  }
  
  private final ImageButton getBack()
  {
    return (ImageButton)back$delegate.getValue(this, delegatedProperties[1]);
  }
  
  public void _$_clearFindViewByIdCache()
  {
    if (_$_findViewCache != null) {
      _$_findViewCache.clear();
    }
  }
  
  public View _$_findCachedViewById(int id)
  {
    if (_$_findViewCache == null) {
      _$_findViewCache = new HashMap();
    }
    View cachedView = (View)_$_findViewCache.get(Integer.valueOf(id));
    View view = cachedView;
    if (cachedView == null)
    {
      view = findViewById(id);
      _$_findViewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }
}
