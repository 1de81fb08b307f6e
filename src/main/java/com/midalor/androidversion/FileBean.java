package com.midalor.androidversion;

/**
 * 树形列表的数据行：字段由TreeNodeId、TreeNodePid、TreeNodeLabel注解标出，TreeListViewAdapter据此建树。
 */
public class FileBean {
    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;

    public FileBean(int _id, int parentId, String name) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
    }
}
