/*
 * Holds one saved-message record as public string fields and turns it into Android ContentValues
 * whose keys match the field names, ready for a database insert or update.
 */
package com.quaralia.app.message;

import android.content.ContentValues;

public class CollectionBean2
{
    public String userGuid;
    /**
     * 消息的guid
     */
    public String msgGuid;
    /**
     * 标题
     */
    public String title;
    /**
     * 时间
     */
    public String dateTime;
    /**
     * 发布人ID userguid
     */
    public String publisher;
    /**
     * 消息类型
     */
    public String type;
    /**
     * 转发的消息类型
     */
    public String forward;
    /**
     * 备注
     */
    public String remark;

    /**
     * 标记
     */
    public String flag;

    /**
     * 收藏时间
     */
    public String collectionTime;

    /**
     * Puts every field, nulls included, under a key spelled exactly like the field, so renaming a
     * field here changes the column it is written to.
     */
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("userGuid", this.userGuid);
        values.put("msgGuid", this.msgGuid);
        values.put("title", this.title);
        values.put("dateTime", this.dateTime);
        values.put("publisher", this.publisher);
        values.put("type", this.type);
        values.put("forward", this.forward);
        values.put("remark", this.remark);
        values.put("flag", this.flag);
        values.put("collectionTime", this.collectionTime);
        return values;
    }
}
