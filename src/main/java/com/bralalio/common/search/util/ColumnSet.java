/*
 * Thin list wrapper for Column objects in insertion order. add accepts nulls and duplicates and
 * always returns true. iterator returns a raw Iterator whose elements must be cast to Column.
 */
package com.bralalio.common.search.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColumnSet
{
	private List<Column> m_collection = new ArrayList<Column>();

	public ColumnSet()
	{}

	public boolean add(Column column)
	{
		this.m_collection.add(column);
		return true;
	}

	public boolean isEmpty()
	{
		return this.m_collection.isEmpty();
	}

	public Iterator iterator()
	{
		return this.m_collection.iterator();
	}

	public int size()
	{
		return this.m_collection.size();
	}
}
