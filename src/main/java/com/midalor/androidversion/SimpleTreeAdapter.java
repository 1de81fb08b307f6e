/*
 * Draws each tree node as an icon and a label, passing construction to TreeListViewAdapter along
 * with the data and default expand level. It reuses recycled rows through a tag-held ViewHolder.
 */
package com.midalor.androidversion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.androidversion.entity.Node;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T>
{

	public SimpleTreeAdapter(ListView tree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		super(tree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			// mInflater comes from TreeListViewAdapter; passing parent with false sizes the row by
			// the list's layout params without attaching it.
			convertView = mInflater.inflate(R.layout.list_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			convertView.setTag(viewHolder);

		} else
		{
			viewHolder  = (ViewHolder) convertView.getTag();

		}
		// An icon of -1 means none; INVISIBLE keeps the icon's space so labels at one level stay
		// aligned.
		if (node.getIcon() == -1)
		{
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else
		{
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}

		viewHolder.label.setText(node.getName());

		return convertView;
	}

	private final class ViewHolder
	{
		ImageView icon;
		TextView label;
	}
}
