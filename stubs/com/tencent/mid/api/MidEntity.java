// Stand-in for Tencent MID (com.tencent.mid.api, no registry serves it): a device id read from its JSON form {"mid":...}.
package com.tencent.mid.api;

import com.alibaba.fastjson.JSON;

public class MidEntity {
    private String mid;

    public static MidEntity parse(String json) {
        MidEntity entity = new MidEntity();
        entity.mid = JSON.parseObject(json).getString("mid");
        return entity;
    }

    public String getMid() {
        return mid;
    }
}
