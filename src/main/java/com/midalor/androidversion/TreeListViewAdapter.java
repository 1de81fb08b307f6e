package com.midalor.androidversion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.midalor.androidversion.entity.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形ListView的适配器：按数据类中TreeNodeId/TreeNodePid/TreeNodeLabel注解的字段建树，
 * 只显示父节点都已展开的节点；点击有子节点的行展开或收起，并通知OnTreeNodeClickListener。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** 全部节点（先序排列） */
    protected List<Node> mAllNodes;
    /** 当前显示的节点 */
    protected List<Node> mNodes;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                               int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        mNodes = filterVisibleNodes(mAllNodes);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    // 展开或收起一个有子节点的行
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());
            setNodeIcons(mAllNodes);
            mNodes = filterVisibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    // 由注解字段生成节点，连好父子关系，按先序排列并展开到defaultExpandLevel层
    private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        for (T t : datas) {
            int id = -1;
            int pId = -1;
            String label = null;
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    id = f.getInt(t);
                }
                if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = f.getInt(t);
                }
                if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    label = (String) f.get(t);
                }
            }
            nodes.add(new Node(id, pId, label));
        }
        for (Node n : nodes) {
            for (Node m : nodes) {
                if (m != n && m.getpId() == n.getId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                }
            }
        }
        List<Node> result = new ArrayList<Node>();
        for (Node n : nodes) {
            if (n.isRoot()) {
                addNode(result, n, defaultExpandLevel);
            }
        }
        setNodeIcons(result);
        return result;
    }

    private void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        if (defaultExpandLevel > node.getLevel()) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    // 有子节点的显示展开/收起图标，叶子节点不显示
    private void setNodeIcons(List<Node> nodes) {
        for (Node n : nodes) {
            if (n.isLeaf()) {
                n.setIcon(-1);
            } else {
                n.setIcon(n.isExpand() ? android.R.drawable.arrow_down_float : android.R.drawable.ic_media_play);
            }
        }
    }

    private List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node n : nodes) {
            if (n.isRoot() || n.isParentExpand()) {
                result.add(n);
            }
        }
        return result;
    }
}
