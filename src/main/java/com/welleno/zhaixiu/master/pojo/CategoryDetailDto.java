/*
 * Serializable node of a fee detail tree: id, name and spec, plus dtoList of child nodes of the
 * same type, which stays null until set, so readers must check it before walking down.
 */
package com.welleno.zhaixiu.master.pojo;

import java.io.Serializable;
import java.util.List;

public class CategoryDetailDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String spec;
	private List<CategoryDetailDto> dtoList;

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

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public List<CategoryDetailDto> getDtoList() {
		return dtoList;
	}

	public void setDtoList(List<CategoryDetailDto> dtoList) {
		this.dtoList = dtoList;
	}
}
