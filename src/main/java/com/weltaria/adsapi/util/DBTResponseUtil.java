/*
 * Parses the ad server's JSON reply into a DBTAPIBean holding status, message, an ad type and a
 * list of DBTAPIResult entries, one per element of adsinfo. Every key is optional: a missing key
 * leaves the matching value null or unset. A null or empty input yields a bean with null status,
 * message and type and an empty list. JSON syntax or type errors propagate as exceptions from
 * org.json.
 */
package com.weltaria.adsapi.util;

import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBTResponseUtil {


    public  static DBTAPIBean getResponseData(String jsondata) throws Exception {

        DBTAPIBean dbtAPIBean = null;
        String status = null;
        String msg = null;
        // Shared across all ads: each entry with a type overwrites it, so the bean carries the
        // type of the last ad that had one.
        String type = null;

        List<DBTAPIResult> listData = new ArrayList<DBTAPIResult>();
        if (null != jsondata && jsondata.length() > 0) {

            JSONObject jsonDec = new JSONObject(jsondata);
            if(jsonDec.has("status"))
                status = jsonDec.getString("status");
            if(jsonDec.has("msg"))
                msg = jsonDec.getString("msg");
            if(jsonDec.has("count"))
                jsonDec.getString("count");
            if(jsonDec.has("adsinfo")){
                JSONArray jArray = jsonDec.getJSONArray("adsinfo");

                for (int i = 0; i < jArray.length(); i++) {
                    DBTAPIResult dbtapiResult = new DBTAPIResult();

                    JSONObject jresult = jArray.getJSONObject(i);

                    if(jresult.has("type")){
                        type = jresult.getString("type");
                    }
                    if(jresult.has("url")) {
                        String url = jresult.getString("url");
                        dbtapiResult.setUrl(url);
                    }
                    if(jresult.has("w")) {
                        String w = jresult.getString("w");
                        // Passes -1 as the fallback value for a width that cannot be read as an
                        // integer, e.g. "320" gives 320.
                        int nw = TypeUtil.ObjectToIntDef(w,-1);
                        dbtapiResult.setWidth(nw);
                    }
                    if(jresult.has("h")) {
                        String h = jresult.getString("h");
                        int nh = TypeUtil.ObjectToIntDef(h,-1);
                        dbtapiResult.setHeight(nh);
                    }

                    if(jresult.has("LogoUrl")) {
                        String LogoUrl = jresult.getString("LogoUrl");
                        dbtapiResult.setLogoUrl(LogoUrl);
                    }
                    if(jresult.has("title")) {
                        String title = jresult.getString("title");
                        dbtapiResult.setTitle(title);
                    }
                    if(jresult.has("subhead")) {
                        String subhead = jresult.getString("subhead");
                        dbtapiResult.setSubhead(subhead);
                    }
                    if(jresult.has("text")) {
                        String text = jresult.getString("text");
                        dbtapiResult.setText(text);
                    }
                   if(jresult.has("action")) {
                       JSONObject act = jresult.getJSONObject("action");
                       // The map is attached only when atu is present, so an action with just att
                       // leaves the result's URL action unset.
                       Map<String,Object> urlAction = new HashMap<String,Object>();
                       if(act.has("att")){
                           String att = act.getString("att");
                           dbtapiResult.setActionType(att);
                       }
                       if(act.has("atu")){
                           String atu = act.getString("atu");
                           urlAction.put("atu",atu);
                           dbtapiResult.setUrlAction(urlAction);
                       }
                   }
                    if(jresult.has("tracking")) {
                        JSONArray tracking = jresult.getJSONArray("tracking");
                        // Maps each tracking type (tkt) to its list of tku URLs; a later entry
                        // with the same tkt replaces the earlier list.
                        Map<String,Object> trakingResult=new HashMap<String, Object>();
                        for (int j = 0; j < tracking.length(); j++) {
                            JSONObject each = tracking.getJSONObject(j);
                            // Read before tkt is checked, so every tracking entry must carry a tku
                            // array or getJSONArray throws, even an entry later skipped for
                            // lacking tkt.
                            JSONArray tku = each.getJSONArray("tku");

                            ArrayList<String> alString = new ArrayList<String>();
                            // Entries without tkt add nothing to the map.
                            if(each.has("tkt")){
                                // Only a Track_Show entry supplies trackTime; if several do, the
                                // last one wins.
                                if("Track_Show".equals(each.getString("tkt"))) {
                                    if(each.has("trackTime")){
                                        String trackTime = each.getString("trackTime");
                                        dbtapiResult.setTrackTime(trackTime);
                                    }
                                }
                                for (int k = 0; k < tku.length(); k++) {
                                    alString.add(tku.getString(k));
                                }
                                trakingResult.put(each.getString("tkt"), alString);
                            }

                        }
                        dbtapiResult.setTracking(trakingResult);
                    }
                    // Every adsinfo element produces a result, even one with none of the known
                    // keys.
                    listData.add(dbtapiResult);
                }

            }
        }
        // Built even when the input was empty, so callers get a bean rather than null.
        dbtAPIBean = new DBTAPIBean(status, msg, type, listData);

        return dbtAPIBean;
    }
}
