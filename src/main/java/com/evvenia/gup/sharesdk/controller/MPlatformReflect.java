/*
 * Builds and serves the set of share and login platform objects. getAfterSortList creates, by
 * reflection, each known platform class whose name ends with a key of
 * MPlatformHandlImpl.platformConfig, then orders them by sort id and then platform id. One static
 * MPlatformHandlImpl is shared by the lookup methods. Each lookup first calls
 * startPlatformHandlThread, so the handler and its thread are created on first use and reused
 * afterwards.
 */
package com.evvenia.gup.sharesdk.controller;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class MPlatformReflect {
   private static final String CLASSTAG="MPlatformReflect";
   private static final String TAG = "GiantSDKSocialBase";
   /**
    * Null until startPlatformHandlThread first runs, then reused by every lookup.
    */
   private static MPlatformHandlImpl mPlatformHandler;

   private static ArrayList<MPlatform> getMPlatformList() {
      GiantSDKLog.getInstance().i(TAG,"MPlatformReflect:getMPlatformList()");
      // Candidate platform classes, fully qualified. Only those matched by a config key are
      // created, and they are added in this order before sorting.
      String[] classNames = {
                "com.evvenia.gup.sharesdk.wx.MPlatformWX",
                "com.evvenia.gup.sharesdk.wx.MPlatformWXMoments",
                "com.evvenia.gup.sharesdk.qq.MPlatformQQ",
                "com.evvenia.gup.sharesdk.qq.MPlatformQzone",
                "com.evvenia.gup.sharesdk.gp.MPlatformGP",
                "com.evvenia.gup.sharesdk.fb.MPlatformFB",
                "com.evvenia.gup.sharesdk.wb.MPlatformWB",
                "com.evvenia.gup.sharesdk.line.MPlatformLINE",
                "com.evvenia.gup.sharesdk.ins.MPlatformINS",
                "com.evvenia.gup.sharesdk.gamm.MPlatformGamm",
                "com.evvenia.gup.sharesdk.tt.MPlatformTT",
                "com.evvenia.gup.sharesdk.wework.MPlatformWW",
                "com.evvenia.gup.sharesdk.douyin.MPlatformDY",
                "com.evvenia.gup.sharesdk.taptap.MPlatformTapTap"
                };

      ArrayList<MPlatform> objectList = new ArrayList<MPlatform>();
        // The outer catch returns whatever was collected before an unexpected failure, which may
        // be an empty list.
        try {
            for(String className:classNames){
              // Each class name is checked against every config key by suffix, so a key
              // MPlatformTapTap selects the last class here. A class matched by two keys is
              // created twice.
              Iterator it = MPlatformHandlImpl.platformConfig.entrySet().iterator();
              while (it.hasNext()) {
                  Map.Entry entry = (Map.Entry) it.next();
                  if(className.endsWith((String) entry.getKey())){
                    try {
                      GiantSDKLog.getInstance().d(TAG,"MPlatformReflect:getMPlatformList -- key"+entry.getKey());
                      // A class that is absent or fails to construct is logged and skipped, so the
                      // list holds only the platforms that loaded.
                      objectList.add((MPlatform)(ReflectUtils.reflect(className).newInstance().get()));
                    } catch (Throwable e){
                      GiantSDKLog.getInstance().i(TAG,"MPlatformReflect:getMPlatformList exception" + e.getMessage());
                    }
                  }
              }
            }
        } catch (Throwable th) {
            GiantSDKLog.getInstance().i(TAG,"MPlatformReflect:getMPlatformList -- exception" + th.getMessage());
        }
        return objectList;
    }

    public static ArrayList<MPlatform> getAfterSortList(){
      GiantSDKLog.getInstance().i(TAG,"MPlatformReflect:getAfterSortList()");
      ArrayList<MPlatform> platformList= getMPlatformList();
      sortList(platformList);
      return platformList;
    }

    /**
    * Sorts the platforms by sort id, then by platform id.
    */
    public static void sortList(ArrayList<MPlatform> arrayList){
      GiantSDKLog.getInstance().i(TAG,"MPlatformReflect:sortList()");
      // A null list is logged and left as is, with nothing sorted.
      if(arrayList == null){
        GiantSDKLog.getInstance().i(TAG,"MPlatformReflect:sortList -- arrayList null");
        return;
      }
      // Ascending by sort id, with equal sort ids ordered by platform id. For example, two
      // platforms with sort id 1 and platform ids 20 and 7 end up with the id 7 platform first.
      Collections.sort(arrayList, new Comparator<MPlatform>() {
                  @Override
                  public int compare(MPlatform p0, MPlatform p1) {
                    if(p0.getSortId() != p1.getSortId()){
                      return p0.getSortId() - p1.getSortId();
                    } else {
                      return p0.getPlatformId() - p1.getPlatformId();
                    }
                  }
      });
    }

    public static MPlatform getMPlatform(String platformName){
      startPlatformHandlThread();
      return mPlatformHandler.getMPlatform(platformName);
    }

    public static String getPlatformData(String platformName, String fieldName){
      startPlatformHandlThread();
      return mPlatformHandler.loadLocalHashData(platformName, fieldName);
    }

    public static MPlatform[] getPlatformList(){
      GiantSDKLog.getInstance().i(TAG,"MPlatformReflect:getPlatformList()");
      startPlatformHandlThread();
      return mPlatformHandler.getMPlatformArray();
    }

    /**
     * The handler is stored only after startThread returns, so if startThread throws, the field
     * stays null and the next call tries again.
     */
    public static void startPlatformHandlThread() {
          if (mPlatformHandler == null) {
              MPlatformHandlImpl handler=new MPlatformHandlImpl();
              handler.startThread();
              mPlatformHandler=handler;
          }
      }

      /**
       * Does nothing before any start. The handler is kept after stopping, so a later start call
       * does not create a new one.
       */
      public static void stopPlatformHandlThread() {
          if (mPlatformHandler == null) {
              return;
          }
          mPlatformHandler.stopThread();
      }

}
