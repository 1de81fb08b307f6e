package com.midalor.androidversion.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的一个节点：id、父id、名称，层级、是否展开、父子关系及显示的图标。
 */
public class Node {
    private int id;
    /** 根节点的pId在数据中找不到对应节点 */
    private int pId;
    private String name;
    /** 图标资源id，-1表示不显示 */
    private int icon = -1;
    private boolean isExpand = false;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** 层级：根为0 */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** 收起时连同子孙一起收起 */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }

    /** 父节点都展开时可见 */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }
}
