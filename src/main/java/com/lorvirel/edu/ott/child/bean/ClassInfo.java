/*
 * Category data passed between screens as a Serializable intent extra. keyid is what
 * ChannelOrderActivity sends as classKeyId.
 */
package com.lorvirel.edu.ott.child.bean;

import java.io.Serializable;

/**
 * 分类（栏目）信息
 */
public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 6084512201873526647L;
	public String id;
	public String name;
	public boolean isFree; // 是否免费
	public String keyid; // 分类关键词，订购时使用

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
