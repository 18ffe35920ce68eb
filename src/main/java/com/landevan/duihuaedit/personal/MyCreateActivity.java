package com.landevan.duihuaedit.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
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

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;

@Metadata(bv = {1, 0, 3}, d1 = {"\0t\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\b\u0018\u00002\u00020\u00012\u00020\u00022\u00020\u0003B\u0005\u00a2\u0006\u0002\u0010\u0004J\u000e\u0010'\u001a\b\u0012\u0004\u0012\u00020\u000f0\u000eH\u0016J\b\u0010(\u001a\u00020\u001cH\u0016J\b\u0010)\u001a\u00020\u001cH\u0016J\b\u0010*\u001a\u00020+H\u0016J\u0006\u0010,\u001a\u00020+J\b\u0010-\u001a\u00020+H\u0016J\b\u0010.\u001a\u00020+H\u0016J\u0012\u0010/\u001a\u00020+2\b\u00100\u001a\u0004\u0018\u000101H\u0014J\b\u00102\u001a\u00020+H\u0014J\u000e\u00103\u001a\u00020+2\u0006\u00104\u001a\u000205J\b\u00106\u001a\u00020+H\u0016J\b\u00107\u001a\u00020+H\u0016J\b\u00108\u001a\u00020+H\u0016J\u0012\u00109\u001a\u00020+2\b\u0010:\u001a\u0004\u0018\u00010\u0016H\u0016J\b\u0010;\u001a\u00020+H\u0016J\b\u0010<\u001a\u00020+H\u0016R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\u001b\u0010\u0007\u001a\u00020\b8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000b\u0010\f\u001a\u0004\b\t\u0010\nR\u0014\u0010\r\u001a\b\u0012\u0004\u0012\u00020\u000f0\u000eX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001b\u0010\u0010\u001a\u00020\u00118BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0014\u0010\f\u001a\u0004\b\u0012\u0010\u0013R\u0010\u0010\u0015\u001a\u0004\u0018\u00010\u0016X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0017\u001a\u00020\u0018X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0019\u001a\u00020\u001aX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001b\u001a\u00020\u001cX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001b\u0010\u001d\u001a\u00020\u001e8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b!\u0010\f\u001a\u0004\b\u001f\u0010 R\u001b\u0010\"\u001a\u00020#8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b&\u0010\f\u001a\u0004\b$\u0010%\u00a8\u0006="}, d2 = {"Lcom/landevan/duihuaedit/personal/MyCreateActivity;", "Lcom/paiba/app000005/common/uibase/SZBaseActivity;",
        "Lcom/landevan/duihuaedit/personal/viewinterface/MyCreateView;",
        "Lcom/limxing/xlistview/view/XListView$IXListViewListener;", "()V", "adapter",
        "Lcom/landevan/duihuaedit/personal/adapter/AllCreateAdapter;", "back", "Landroid/widget/ImageButton;", "getBack",
        "()Landroid/widget/ImageButton;", "back$delegate", "Lkotlin/properties/ReadOnlyProperty;", "list",
        "Ljava/util/ArrayList;", "Lcom/landevan/duihuaedit/main/bean/NovelObject;", "listview",
        "Lcom/limxing/xlistview/view/XListView;", "getListview", "()Lcom/limxing/xlistview/view/XListView;",
        "listview$delegate", "myCreateObject", "Lcom/landevan/duihuaedit/personal/bean/CreateObject;", "page", "",
        "presenter", "Lcom/landevan/duihuaedit/personal/presenter/MyCreatePresenter;", "refreshType", "", "rlAddCreate",
        "Landroid/widget/RelativeLayout;", "getRlAddCreate", "()Landroid/widget/RelativeLayout;",
        "rlAddCreate$delegate", "title", "Landroid/widget/TextView;", "getTitle", "()Landroid/widget/TextView;",
        "title$delegate", "getDataList", "getLastParam", "getType", "haveLoadMore", "", "initViews", "noLoadMore",
        "notifityDataChanged", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onDestroy",
        "onEventMainThread", "event", "Lcom/landevan/duihuaedit/account/bean/EditCompleteEvent;", "onLoadMore",
        "onRefresh", "onResume", "setCreateObject", "createObject", "stopLoadMore", "stopRefresh", "app_baseRelease"}, k = 1, mv = {1, 1, 16})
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
  private AllCreateAdapter adapter = new AllCreateAdapter((Context)this);
  private MyCreatePresenter presenter = new MyCreatePresenter();
  private ArrayList<NovelObject> list = new ArrayList();
  private int page;
  private CreateObject myCreateObject;
  private String refreshType = "new";
  private HashMap _$_findViewCache;
  
  public static final CreateObject getMyCreateObject(MyCreateActivity activity)
  {
    return activity.myCreateObject;
  }
  
  public static final void setMyCreateObject(MyCreateActivity activity, CreateObject createObject)
  {
    activity.myCreateObject = createObject;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_create);
    initViews();
    presenter.attachView((MyCreateView)this);
    EventBus.getDefault().register(this);
  }
  
  public final void initViews()
  {
    getTitleView().setText((CharSequence)"我的创作");
    getBack().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        finish();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    adapter.setContext((Context)this);
    adapter.setData(this.list);
    getListview().setAdapter((ListAdapter)this.adapter);
    getListview().setXListViewListener((XListView.IXListViewListener)this);
    getRlAddCreate().setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (getMyCreateObject(MyCreateActivity.this) != null)
        {
          Context context = (Context)MyCreateActivity.this;
          CreateObject createObject = getMyCreateObject(MyCreateActivity.this);
          if (createObject == null) {
            Intrinsics.throwNpe();
          }
          PageJumper.jump(context, createObject.jumpUrl);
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
