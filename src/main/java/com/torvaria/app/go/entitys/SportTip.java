package com.torvaria.app.go.entitys;

import java.io.Serializable;

/**
 * Has no accessors. The fixed serialVersionUID keeps serialized instances readable across
 * compatible field additions.
 */
public class SportTip implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int assist;// 赞数量
	private int comment;// 评论数量
	private String createDate;// 创建时间
	private String images;// 图片原图
	private String smallImages;// 图片小图
	private String midImages;// 图片-中图
	private double latitude;// 纬度
	private double longitude;// 经度
	private String address;// 地址
	private int recommend;// 推荐-1,不推荐-0
	private int share;// 分享
	private int look;// 浏览
	private int activeId;// 活动id0代表不属于活动
	private int sort;
	private String avatar;
	private String activeName;// 相关活动名称
}
