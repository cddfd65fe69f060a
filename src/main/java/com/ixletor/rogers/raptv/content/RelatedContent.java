/*
 * Serializable holder that pairs a name with a list of BaseContent items for a related-content
 * group. Its toString output uses the app's configured ToStringStyle and keeps the printed item
 * list short.
 */
package com.ixletor.rogers.raptv.content;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;
import com.ixletor.rogers.raptv.util.StringHelper;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Exposed
public class RelatedContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Declared as a raw List, though both accessors read and write it as List<BaseContent>.
	 */
	private List items;

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public List<BaseContent> getItems()
	{
		return items;
	}

	public void setItems(final List<BaseContent> items)
	{
		this.items = items;
	}

	/**
	 * Shows items as "null" when none were set.
	 */
	@Override
	public String toString()
	{
		AppConfiguration.getInstance();
		return new ToStringBuilder(this, AppConfiguration.getToStringStyle())
				.appendSuper(super.toString())
				.append("name", name)
				.append("items", StringHelper.truncateMiddle(String.valueOf(items), 500))
				.toString();
	}

}//end of RelatedContent
