/*
 * Serializable fee category with id, name and remark, holding nested categories in categoryList
 * and leaf entries in detailList. Both lists start null and change only through their setters, so
 * a category whose setter was never called returns null, not an empty list.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;
import java.util.List;

public class CategoryDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String remark;
	private List<CategoryDto> categoryList;
	private List<CategoryDetailDto> detailList;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<CategoryDto> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<CategoryDto> categoryList) {
		this.categoryList = categoryList;
	}

	public List<CategoryDetailDto> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<CategoryDetailDto> detailList) {
		this.detailList = detailList;
	}
}
