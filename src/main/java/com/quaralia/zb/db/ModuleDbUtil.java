/*
 * Reads and writes module rows and their key/value parameters in the per-user database from
 * ModuleDbOpenHelper, and builds menus from the entermenuparams config value. The writers either
 * replace all modules or update the order, favourite and tips columns in place. The readers
 * rebuild ModuleBean objects and split each module's parameters into a ModuleLoadBean: recognised
 * keys fill named fields, and rest-url plus any other keys go to loadBean.params. Every database
 * method is static synchronized, so getCanSearchModules re-enters the same class lock when it
 * calls getModuleById.
 */
package com.quaralia.zb.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.bean.MenuBean;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.bean.ModuleLoadBean;
import com.quaralia.zb.bean.ParamBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块库数据库操作
 */

public class ModuleDbUtil {
    /**
     * Parameter keys as stored in Frame_ModuleParam.Key and mapped back onto ModuleLoadBean
     * fields.
     */
    public static final String KEY_REST_URL = "rest-url";
    public static final String KEY_H5_ENTER = "h5-enter";
    public static final String KEY_ANDROID_ENTER = "android-enter";
    public static final String KEY_CAN_SEARCH = "can-search";
    public static final String KEY_SEARCH_URL = "search-url";
    public static final String KEY_TIP_TYPE = "tip-type";
    public static final String KEY_NATIVE_MENU = "menukey";

    /**
     * 更新模块的排序号和收藏状态
     */
    public static synchronized long updateModulesOrder(List<ModuleBean> modules) {
        // Returns -1 for null or empty input and 1 otherwise; the number of changed rows is not
        // reported.
        if (modules == null || modules.size() <= 0) return -1;
        SQLiteDatabase db = ModuleDbOpenHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        //开启事务
        for (int i = 0; i < modules.size(); i++) {
            // Only OrderNum and IsFav change; ids missing from the table match no row and are
            // skipped.
            ContentValues values = new ContentValues();
            values.put("OrderNum", modules.get(i).orderNum);
            values.put("IsFav", modules.get(i).isFav);
            db.update("Frame_Module", values, "ModuleId=?", new String[]{modules.get(i).moduleguid});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return 1;
    }

    /**
     * 重新插入所有模块
     */
    public static synchronized long updateModules(List<ModuleBean> modules) {
        // A null list returns -1, but an empty list still deletes every row, leaving both tables
        // empty.
        if (modules == null) return -1;
        SQLiteDatabase db = ModuleDbOpenHelper.getInstance().getWritableDatabase();
        // Both deletes and all inserts run in one transaction, so clearing the tables is committed
        // only together with the new rows.
        db.beginTransaction();
        //开启事务
        db.delete("Frame_Module", null, null);
        db.delete("Frame_ModuleParam", null, null);
        if (modules.size() > 0) {
            for (int i = 0; i < modules.size(); i++) {
                // Each module becomes one Frame_Module row plus one Frame_ModuleParam row per
                // ParamBean, linked by moduleguid. A duplicate moduleguid makes insert return -1
                // for that module row, but its params are still added.
                db.insert("Frame_Module", null, modules.get(i).toContentValues());
                String moduleid = modules.get(i).moduleguid;
                List<ParamBean> params = modules.get(i).params;
                if (params != null)
                    for (ParamBean bean : params) {
                        ContentValues values = new ContentValues();
                        values.put("ModuleId", moduleid);
                        values.put("Key", bean.name);
                        values.put("Value", bean.value);
                        db.insert("Frame_ModuleParam", null, values);
                    }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return 1;
    }

    /**
     * 更新单个模块的Tips
     */
    public static synchronized long updateModuleTips(ModuleBean module) {
        // Returns the number of updated rows, which is 0 for an unknown id, or -1 for a null
        // module.
        if (module == null) return -1;
        SQLiteDatabase db = ModuleDbOpenHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Tips", module.tips);
        return db.update("Frame_Module", values, "ModuleId=?", new String[]{module.moduleguid});
    }

    /**
     * 根据模块标识读取模块
     */
    public static synchronized ModuleBean getModuleById(String moduleid) {
        // Returns null when no row has this id.
        SQLiteDatabase db = ModuleDbOpenHelper.getInstance().getWritableDatabase();
        ModuleBean moduleBean = null;
        Cursor cursor = db.rawQuery("SELECT ModuleId,Name,IconUrl,Type,Froward,OrderNum,IsFav,Tips FROM Frame_Module WHERE ModuleId=?", new String[]{moduleid});
        if (cursor.moveToNext()) {
            moduleBean = new ModuleBean();
            moduleBean.moduleguid = cursor.getString(0);
            moduleBean.modulename = cursor.getString(1);
            moduleBean.logo = cursor.getString(2);
            moduleBean.type = cursor.getString(3);
            moduleBean.forward = cursor.getString(4);
            // OrderNum, IsFav and Tips keep the bean defaults 0, 1 and 0 when the stored value is
            // null or empty, so a missing IsFav reads as favourite.
            if (!TextUtils.isEmpty(cursor.getString(5)))
                moduleBean.orderNum = cursor.getInt(5);
            if (!TextUtils.isEmpty(cursor.getString(6)))
                moduleBean.isFav = cursor.getInt(6);
            if (!TextUtils.isEmpty(cursor.getString(7)))
                moduleBean.tips = cursor.getInt(7);

            //查参数
            Cursor cursorp = db.rawQuery("SELECT Key,Value FROM Frame_ModuleParam WHERE ModuleId=?", new String[]{moduleBean.moduleguid});
            // params keeps every row in table order. For rows rest-url=a, h5-enter=b and x=c,
            // restUrl becomes a, h5Enter becomes b and loadBean.params is [rest-url, x].
            ModuleLoadBean loadBean = new ModuleLoadBean();
            List<ParamBean> otherParams = new ArrayList<>();
            List<ParamBean> params = new ArrayList<>();
            while (cursorp.moveToNext()) {
                ParamBean param = new ParamBean(cursorp.getString(0), cursorp.getString(1));
                params.add(param);
                // A repeated key overwrites the field, so the last row read wins.
                if (TextUtils.equals(KEY_REST_URL, param.name)) {
                    loadBean.restUrl = param.value;
                    // rest-url is both set on its field and kept in the generic list, unlike the
                    // other known keys.
                    otherParams.add(param);
                } else if (TextUtils.equals(KEY_H5_ENTER, param.name)) {
                    loadBean.h5Enter = param.value;
                } else if (TextUtils.equals(KEY_ANDROID_ENTER, param.name)) {
                    loadBean.androidEnter = param.value;
                } else if (TextUtils.equals(KEY_CAN_SEARCH, param.name)) {
                    loadBean.canSearch = param.value;
                } else if (TextUtils.equals(KEY_SEARCH_URL, param.name)) {
                    loadBean.searchUrl = param.value;
                } else if (TextUtils.equals(KEY_TIP_TYPE, param.name)) {
                    loadBean.tipType = param.value;
                } else if (TextUtils.equals(KEY_NATIVE_MENU, param.name)) {
                    loadBean.menukey = param.value;
                } else {
                    otherParams.add(param);
                }
            }
            cursorp.close();
            loadBean.params = otherParams;
            moduleBean.loadBean = loadBean;
            moduleBean.params = params;

        }
        cursor.close();
        return moduleBean;
    }

    /**
     * 查询模块
     *
     * @param isFav 收藏标识，1为收藏
     */
    public static synchronized List<ModuleBean> getModules(String isFav) {
        // isFav is compared as text, e.g. 1 for favourites; rows come highest OrderNum first.
        SQLiteDatabase db = ModuleDbOpenHelper.getInstance().getWritableDatabase();
        List<ModuleBean> modules = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT ModuleId,Name,IconUrl,Type,Froward,OrderNum,IsFav,Tips FROM Frame_Module WHERE IsFav=?  Order By OrderNum desc", new String[]{isFav});
        while (cursor.moveToNext()) {
            ModuleBean module = new ModuleBean();
            module.moduleguid = cursor.getString(0);
            module.modulename = cursor.getString(1);
            module.logo = cursor.getString(2);
            module.type = cursor.getString(3);
            module.forward = cursor.getString(4);
            if (!TextUtils.isEmpty(cursor.getString(5)))
                module.orderNum = cursor.getInt(5);
            // No empty check is needed here because the WHERE clause already matched IsFav to the
            // argument.
            module.isFav = cursor.getInt(6);
            if (!TextUtils.isEmpty(cursor.getString(7)))
                module.tips = cursor.getInt(7);

            //查参数
            Cursor cursorp = db.rawQuery("SELECT Key,Value FROM Frame_ModuleParam WHERE ModuleId=?", new String[]{module.moduleguid});
            // Parameters are split exactly as in getModuleById, costing one extra query per module
            // row.
            ModuleLoadBean loadBean = new ModuleLoadBean();
            List<ParamBean> otherParams = new ArrayList<>();
            List<ParamBean> params = new ArrayList<>();
            while (cursorp.moveToNext()) {
                ParamBean param = new ParamBean(cursorp.getString(0), cursorp.getString(1));
                params.add(param);
                if (TextUtils.equals(KEY_REST_URL, param.name)) {
                    loadBean.restUrl = param.value;
                    otherParams.add(param);
                } else if (TextUtils.equals(KEY_H5_ENTER, param.name)) {
                    loadBean.h5Enter = param.value;
                } else if (TextUtils.equals(KEY_ANDROID_ENTER, param.name)) {
                    loadBean.androidEnter = param.value;
                } else if (TextUtils.equals(KEY_CAN_SEARCH, param.name)) {
                    loadBean.canSearch = param.value;
                } else if (TextUtils.equals(KEY_SEARCH_URL, param.name)) {
                    loadBean.searchUrl = param.value;
                } else if (TextUtils.equals(KEY_TIP_TYPE, param.name)) {
                    loadBean.tipType = param.value;
                } else if (TextUtils.equals(KEY_NATIVE_MENU, param.name)) {
                    loadBean.menukey = param.value;
                } else {
                    otherParams.add(param);
                }
            }
            cursorp.close();
            loadBean.params = otherParams;
            module.loadBean = loadBean;
            module.params = params;
            modules.add(module);
        }
        cursor.close();
        return modules;
    }


    /**
     * Not synchronized and uses no database. Returns an empty list when entermenuparams is empty
     * or not a JSON array; malformed JSON makes parse throw.
     */
    public static List<MenuBean> getMenuList() {
        List<MenuBean> menus = new ArrayList<>();
        String configStr = AppConfig.getConfigValue("entermenuparams");
        if (!TextUtils.isEmpty(configStr)) {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(configStr);
            if (element instanceof JsonArray) {
                // Gson fills the fields by name; loadBean is then rebuilt from params below.
                menus = new Gson().fromJson(element.getAsJsonArray(), new TypeToken<ArrayList<MenuBean>>() {
                }.getType());
                for (MenuBean menu : menus) {
                    List<ParamBean> params = menu.params;
                    // Menus without params keep a null loadBean.
                    if (params != null) {
                        ModuleLoadBean loadBean = new ModuleLoadBean();
                        List<ParamBean> modulParams = new ArrayList<>();
                        for (ParamBean param : params) {
                            // Same key split as the module readers, with rest-url kept in both
                            // places; menu.params itself is left unchanged.
                            if (TextUtils.equals(KEY_REST_URL, param.name)) {
                                loadBean.restUrl = param.value;
                                modulParams.add(param);
                            } else if (TextUtils.equals(KEY_H5_ENTER, param.name)) {
                                loadBean.h5Enter = param.value;
                            } else if (TextUtils.equals(KEY_ANDROID_ENTER, param.name)) {
                                loadBean.androidEnter = param.value;
                            } else if (TextUtils.equals(KEY_CAN_SEARCH, param.name)) {
                                loadBean.canSearch = param.value;
                            } else if (TextUtils.equals(KEY_SEARCH_URL, param.name)) {
                                loadBean.searchUrl = param.value;
                            } else if (TextUtils.equals(KEY_TIP_TYPE, param.name)) {
                                loadBean.tipType = param.value;
                            } else if (TextUtils.equals(KEY_NATIVE_MENU, param.name)) {
                                loadBean.menukey = param.value;
                            } else {
                                modulParams.add(param);
                            }
                        }
                        loadBean.params = modulParams;
                        menu.loadBean = loadBean;
                    }
                }
            }
        }
        return menus;
    }

    /**
     * 获取可以搜索的模块列表
     */
    public static synchronized List<ModuleBean> getCanSearchModules() {
        SQLiteDatabase db = ModuleDbOpenHelper.getInstance().getWritableDatabase();
        List<ModuleBean> modules = new ArrayList<>();

        // Matches only the exact text 1, so values such as true or 01 are excluded.
        Cursor cursorp = db.rawQuery("SELECT ModuleId FROM Frame_ModuleParam WHERE Key=? AND Value=?", new String[]{KEY_CAN_SEARCH, "1"});
        while (cursorp.moveToNext()) {
            // Reloads each match while holding the class lock. Ids that have parameters but no
            // Frame_Module row return null and are dropped, and a module with two can-search=1
            // rows appears twice.
            ModuleBean moduleById = getModuleById(cursorp.getString(0));
            if (moduleById != null) {
                modules.add(moduleById);
            }

        }
        cursorp.close();
        return modules;
    }


}
