/*
 * Carries one module row between the Frame_Module table and its callers. toContentValues maps the
 * fields to that table's columns, and compareTo sorts favourites first, then by orderNum from high
 * to low.
 */
package com.quaralia.zb.bean;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * 模块实体
 */

public class ModuleBean implements Comparable<ModuleBean> {
    public String moduleguid;//标识
    public String modulename;//名称
    public String logo = "";//logo图片地址
    public String type = "";//类型
    public String forward = "";//地址
    //本地字段
    public int isFav = 1;//是否收藏
    public int orderNum = 0;//排序号  值越大越好
    public int tips = 0;//Tips提示
    public ModuleLoadBean loadBean; //加载时需要的参数
    public List<ParamBean> params;

    /**
     * Keys must match the Frame_Module columns, including the spelling Froward; loadBean and
     * params are not written here.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ModuleId", moduleguid);
        values.put("Name", modulename);
        values.put("IconUrl", logo);
        values.put("Type", type);
        values.put("Froward", forward);
        values.put("OrderNum", orderNum);
        values.put("IsFav", isFav);
        values.put("Tips", tips);
        return values;
    }

    //应用按照收藏和orderNum排序
    @Override
    public int compareTo(@NonNull ModuleBean o) {
        // With equal isFav, this.orderNum 5 against o.orderNum 3 gives 3-5=-2, so the 5 sorts
        // first; otherwise isFav 1 beats 0.
        if (o.isFav == this.isFav) {
            return (o.orderNum - this.orderNum);
        }
        return (o.isFav - this.isFav);
    }

    @Override
    public String toString() {
        return "ModuleId:" + moduleguid + " Name:" + modulename + " IconUrl:" + logo + " Type:" + type + " Froward:" + forward + " OrderNum:" + orderNum + " Tips:" + tips + " IsFav:" + isFav;
    }
}
