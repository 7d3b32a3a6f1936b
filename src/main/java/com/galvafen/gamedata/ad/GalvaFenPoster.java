/*
 * Turns one ad lifecycle event into a JSON string and hands it to GameData.addADEvent. getInstance
 * creates the shared instance on first use. add maps the ADStatus to a string action_type code and
 * copies the four identifiers unchanged. Any exception is printed and swallowed, so a failure
 * while building or handing off the event never reaches the caller.
 */
package com.galvafen.gamedata.ad;

import com.galvafen.gamedata.GameData;

import org.json.JSONObject;

/**
 * 广告投放数据收集类
 */
public class GalvaFenPoster {

    private static GalvaFenPoster poster = null;

    public static GalvaFenPoster getInstance(){
        if (poster == null){
            poster = new GalvaFenPoster();
        }
        return poster;
    }

    /**
     * 广告追踪
     * @param adStatus  广告状态（曝光、展示、点击、关闭）
     * @param adId      广告id
     * @param showId    广告展示id
     * @param serverSid 分区sid
     * @param userId    当前用户uid
     */
    public void add(ADStatus adStatus ,String adId ,String showId ,String serverSid ,String userId){

        try {
            JSONObject jsonObject = new JSONObject();

            // Expose, SHOW, CLICK and CLOSE map to "1" to "4", and any other constant falls back
            // to the SHOW code "2". A null adStatus makes the switch throw; the catch below prints
            // it, and nothing is sent.
            switch (adStatus){

                case Expose:
                    jsonObject.put("action_type","1");
                    break;
                case SHOW:
                    jsonObject.put("action_type","2");
                    break;
                case CLICK:
                    jsonObject.put("action_type","3");
                    break;
                case CLOSE:
                    jsonObject.put("action_type","4");
                    break;
                default:
                    jsonObject.put("action_type","2");
                    break;
            }

            jsonObject.put("ad_id",adId);
            jsonObject.put("user_id",userId);
            jsonObject.put("show_id",showId);
            jsonObject.put("server_sid",serverSid);

            // Reached only after every put has run, so GameData receives the finished object as
            // one string.
            GameData.getInstance().addADEvent(jsonObject.toString());

        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
