/*
 * Registers one fragment route under the "hw_run" group by adding its RouteMeta to the map handed
 * to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zm.sport_zy.fragment.ZyRunSportFragment;

import java.util.Map;

public class ARouter$$Group$$hw_run implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key repeats the route path, so a lookup by that path finds this entry; no parameter
    // types are given.
    atlas.put("/hw_run/zy_ynt_sport", RouteMeta.build(RouteType.FRAGMENT, ZyRunSportFragment.class, "/hw_run/zy_ynt_sport", "hw_run", null, -1, Integer.MIN_VALUE));
  }
}
