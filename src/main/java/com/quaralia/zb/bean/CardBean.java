package com.quaralia.zb.bean;

import java.io.Serializable;

/**
 * 工作台卡片实体类
 */

public class CardBean implements Serializable {
    /**
     * Serializable so a card can be put in a Bundle or Intent; fields are public and read
     * directly.
     */
    public String id;
    public String mark;//规则表达式
    public int order;//顺序号
    public int heightunit;//卡片高度
    public String iconurl;//iconURL
    public String pageurl;//跳转地址
    public String title;//标题
    public String nativetag;//内部判断nativetag
}
