/*
 * Stores the caller's init parameters in a shared static map and hands them, with an Application
 * or Context, to the SDK core singleton under a class-wide write lock. When the core's initialize
 * call returns without throwing, the volatile state becomes COMPLETED. If it throws, the exception
 * is logged and the state keeps its old value. configure seeds the shared SDK context only when
 * none is set yet, then forwards the id and key to the config manager.
 */
package com.mintegral.msdk.impl;

import android.app.Application;
import android.content.Context;

import com.mintegral.msdk.MintegralSdk;
import com.mintegral.msdk.SdkListener;
import com.mintegral.msdk.base.core.SdkContext;
import com.mintegral.msdk.base.core.SdkCore;
import com.mintegral.msdk.base.core.config.AppConfigManager;
import com.mintegral.msdk.base.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class MintegralSdkImpl implements MintegralSdk {
  /**
   * Static, so each instance's initialize call overwrites the same map that init later passes to
   * the core.
   */
  public static Map<String, String> initParams;
  /**
   * Only the write half of the read-write lock is kept, so it serializes core initialization
   * across all instances.
   */
  private static final Lock writeLock = new ReentrantReadWriteLock().writeLock();
  private Context context;
  private Application application;
  /**
   * Volatile, so a thread calling getInitState sees COMPLETED once another thread's init has set
   * it.
   */
  private volatile MintegralSdk.InitState initState = MintegralSdk.InitState.INITIAL;

  private boolean isInitialized = false;

  @Override
  public void initialize(Map<String, String> params, Application application) {
    this.application = application;
    this.initParams = params;
    init(application);
  }
  @Override
  public void initialize(Map<String, String> params, Context context) {
    this.context = context;
    this.initParams = params;
    init(context);
  }
  public InitState getInitState() {
    return initState;
  }
  @Override
  public void setListener(SdkListener listener) {
    SdkCore.getInstance().setListener(listener);
  }
  /**
   * Makes sure the SDK context is set, then passes the app id and the number on to the config manager.
   */
  @Override
  public void configure(Context context, String appid, int appkey) {
    ensureInit(context);

    AppConfigManager.getInstance().configure(appid, appkey);
  }
  @Override
  public Map<String, String> buildParams(String appid, String appKey) {

    // Builds a new map on each call; the third entry is always the fixed value "1".
    HashMap<String, String> params = new HashMap<>();
    params.put("mintegral_appid", appid);
    params.put("mintegral_appkey", appKey);
    params.put("mintegral_appstartupcarsh", "1");
    return params;
  }
  public void init(Context context) {
    writeLock.lock();
    try {
      SdkCore.getInstance().initialize(initParams, context);
      this.initState = MintegralSdk.InitState.COMPLETED;
    } catch (Exception e) {
      Logger.error("com.mintegral.msdk", "无法初始化MMSDK", e);
      e.printStackTrace();
    }
    writeLock.unlock();
  }
  private static void ensureInit(Context context) {
    // The first non-null context wins; later calls leave an already set context in place, and a
    // null argument changes nothing.
    if (SdkContext.getInstance().getContext() == null && context != null) {
      SdkContext.getInstance().init(context);
    }
  }
}
