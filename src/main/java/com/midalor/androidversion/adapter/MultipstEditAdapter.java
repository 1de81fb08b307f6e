/*
 * Builds a two-level list of sale or gift wares for editing quantities. The constructor picks the
 * Multispst's gift or sale list, and initData walks it once. Each run of adjacent wares with the
 * same group value becomes one header entry whose saled number is the run's sum, and the run
 * itself is stored as that header's children under its group value. Group rows show these header
 * totals; child rows show each ware and, when the ware's chosen flag is 8, three unit-count
 * fields. Touching a field installs a text watcher that rewrites the ware's saled number and
 * description through updateNum, with the isEdit flag keeping those updates from nesting.
 */
package com.midalor.androidversion.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.androidversion.R;
import com.midalor.androidversion.entity.MultiWare;
import com.midalor.androidversion.entity.Multispst;
import com.midalor.androidversion.pubUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MultipstEditAdapter extends BaseExpandableListAdapter{
    private Context context;
    /**
     * Header entries, one per run of equal group values in wares, in the order the runs appear; a
     * group position indexes this list.
     */
    private ArrayList<MultiWare>  multiWares;
    /**
     * Keyed by the ware's group value, not by group position. Lookups map a group position to its
     * group value through multiWares.
     */
    private HashMap<Integer,ArrayList<MultiWare>> childWares=new HashMap<>();
    /**
     * Source list taken from the Multispst in initData: the gift wares when isgift is set,
     * otherwise the sale wares. Child entries are these same objects, so quantity edits change the
     * objects held in this list.
     */
    private ArrayList<MultiWare> wares;
    private Multispst multispsts;
    private int addNum;
    private boolean isgift;
    /**
     * True only while updateNum runs, so text changes made during that call do not start another
     * update.
     */
    private boolean isEdit;

    /**
     * All grouping happens here through initData, so later changes to the Multispst's lists are
     * not picked up by this adapter.
     */
    public MultipstEditAdapter(Context context, Multispst multispst, boolean isgift,int addNum) {
        this.context = context;
        this.multispsts = multispst;
        this.addNum=addNum;
        this.isgift = isgift;
        initData();

    }

    /**
     * group and prevgroup both start at 0, so a first ware in group 0 counts as continuing the
     * current run and gets its header from the i==0 branch. Example: groups [0,0,1] with saled
     * numbers 2, 3, 4 give a group 0 header with "5.0" and a group 1 header with "4", and children
     * {0:[w0,w1], 1:[w2]}. Grouping relies on wares with the same group value being adjacent.
     */
    private void initData() {
        multiWares=new ArrayList<>();
        if(isgift){
            wares = multispsts.getGiftWare();
        }else{
            wares = multispsts.getSaleWare();
        }

        int size=wares.size();
        ArrayList<MultiWare> childs=new ArrayList<MultiWare>();
        int group=0;
        int prevgroup=0;
        for (int i = 0; i < size; i++) {
            prevgroup=group;
            group=wares.get(i).getGroup();
            // Every index but the last either extends the current run or closes it; only the last
            // index, in the else branch, also stores the run that is still open.
            if((i<size-1) ){
                if(group==prevgroup){
                    if (i==0){
                        MultiWare multiWare=new MultiWare();
                        multiWare.setGroup(wares.get(i).getGroup());
                        multiWare.setName(wares.get(i).getName());
                        multiWare.setSaledNum(wares.get(i).getSaledNum());
                        multiWare.setSmlnumber(wares.get(i).getSmlnumber());
                        multiWare.setPnumber(wares.get(i).getPnumber());
                        multiWares.add(multiWare);
                    }
                    childs.add(wares.get(i));
                    // Adds this ware's saled number to the open header's total; at i==0 the header
                    // already copied that value, so it is not added twice.
                    if (i>0) {

                        multiWares.get(multiWares.size()-1).setSaledNum("" + (pubUtils.getdouble(multiWares.get(multiWares.size()-1).getSaledNum())+pubUtils.getdouble(wares.get(i).getSaledNum())));
                    }
                }else {
                    MultiWare multiWare=new MultiWare();
                    multiWare.setGroup(wares.get(i).getGroup());
                    multiWare.setName(wares.get(i).getName());
                    multiWare.setSaledNum(wares.get(i).getSaledNum());
                    multiWare.setSmlnumber(wares.get(i).getSmlnumber());
                    multiWare.setPnumber(wares.get(i).getPnumber());
                    multiWares.add(multiWare);

                    // Stores the finished run under the previous group value before starting a new
                    // list with this ware. When the first ware's group is not 0, this stores an
                    // empty list under key 0.
                    childWares.put(prevgroup,childs);
                    childs=new ArrayList<MultiWare>();
                    childs.add(wares.get(i));

                }
            }else {
                if (group==prevgroup){
                    if(i==0 ){
                        MultiWare multiWare=new MultiWare();
                        multiWare.setGroup(wares.get(i).getGroup());
                        multiWare.setName(wares.get(i).getName());
                        multiWare.setSaledNum(wares.get(i).getSaledNum());
                        multiWare.setSmlnumber(wares.get(i).getSmlnumber());
                        multiWare.setPnumber(wares.get(i).getPnumber());
                        multiWares.add(multiWare);
                    }
                    childs.add(wares.get(i));
                    // The last ware ends the data, so the open run is stored now rather than
                    // waiting for a group change.
                    childWares.put(prevgroup,childs);
                    if (i>0) {
                        multiWares.get(multiWares.size()-1).setSaledNum("" + (pubUtils.getdouble(multiWares.get(multiWares.size()-1).getSaledNum())+pubUtils.getdouble(wares.get(i).getSaledNum())));
                    }
                }else {
                    MultiWare multiWare=new MultiWare();
                    multiWare.setGroup(wares.get(i).getGroup());
                    multiWare.setName(wares.get(i).getName());
                    multiWare.setSaledNum(wares.get(i).getSaledNum());
                    multiWare.setSmlnumber(wares.get(i).getSmlnumber());
                    multiWare.setPnumber(wares.get(i).getPnumber());
                    multiWares.add(multiWare);

                    childWares.put(prevgroup,childs);
                    childs=new ArrayList<MultiWare>();
                    childs.add(wares.get(i));
                    // A last ware that starts a new group forms a one-element run and is stored at
                    // once.
                    childWares.put(group,childs);
                }
            }

        }

    }

    @Override
    public int getGroupCount() {
        return multiWares==null?0:multiWares.size();
    }

    @Override
    public int getChildrenCount(int i) {
        try {
            // Maps the position to its group value first; a missing entry or a bad index lands in
            // the catch and reports no children.
            return childWares.get(multiWares.get(i).getGroup()).size();
        } catch (Exception e) {
            return 0;
        }

    }

    @Override
    public Object getGroup(int i) {
        return multiWares.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Has no guard like getChildrenCount, so callers must stay within the reported counts.
        return childWares.get(multiWares.get(i).getGroup()).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;
        if (view==null){
            groupViewHolder=new GroupViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_group_editware_layout,null);
            groupViewHolder.tvWareName= (TextView) view.findViewById(R.id.tv_warename);
            groupViewHolder.tvWareNum= (TextView) view.findViewById(R.id.tv_num);
            groupViewHolder.tvLimitNum= (TextView) view.findViewById(R.id.tv_limitnum);
            view.setTag(groupViewHolder);
        }else {
            groupViewHolder= (GroupViewHolder) view.getTag();
        }
        MultiWare multiWare=multiWares.get(i);
        // Group values are shown one-based, so group 0 reads as "[1]" before the name; the limit
        // column shows pnumber followed by smlnumber in parentheses.
        groupViewHolder.tvWareName.setText("["+(multiWare.getGroup()+1)+"]"+multiWare.getName());
        groupViewHolder.tvWareNum.setText(multiWare.getSaledNum());
        groupViewHolder.tvLimitNum.setText(multiWare.getPnumber()+"("+multiWare.getSmlnumber()+")");
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        final ChildViewHolder holder;
        if (view==null){
            view=LayoutInflater.from(context).inflate(R.layout.item_multipsteditware_layout,null);
            holder=new ChildViewHolder();
            holder.tvWareName= (TextView) view.findViewById(R.id.tvWareName);
            holder.tvStock= (TextView) view.findViewById(R.id.tvWarePackgeneNum);
            holder.tvWareSpec= (TextView) view.findViewById(R.id.tvWareSpec);
            holder.tvSaleNum= (TextView) view.findViewById(R.id.tvSaleNum);
            holder.tvFstUnit= (TextView) view.findViewById(R.id.tv_frist_unit);
            holder.tvSndUnit= (TextView) view.findViewById(R.id.tv_snd_unit);
            holder.tvSmlUnit= (TextView) view.findViewById(R.id.tv_sml_unit);
            holder.editware=view.findViewById(R.id.editware);
            holder.llfst= (LinearLayout) view.findViewById(R.id.ll_warenum_frist);
            holder.llsnd= (LinearLayout) view.findViewById(R.id.ll_warenum_snd);
            holder.etFstNum= (EditText) view.findViewById(R.id.et_frist_num);
            holder.etSndNum= (EditText) view.findViewById(R.id.et_snd_num);
            holder.etSmlNum= (EditText) view.findViewById(R.id.et_sml_num);
            view.setTag(holder);


        }else {
            holder= (ChildViewHolder) view.getTag();
        }
        final MultiWare multiWare=childWares.get(multiWares.get(i).getGroup()).get(i1);
        holder.tvWareName.setText(multiWare.getName());
        holder.tvStock.setText(multiWare.getStockPnum());
        holder.tvWareSpec.setText(multiWare.getSpecs());
        holder.tvSaleNum.setText(multiWare.getDescNum()==null?"":multiWare.getDescNum());

        // The editing panel appears only for wares whose getIsChosed() returns 8; any other value
        // hides it, which also clears a panel left visible on a recycled row.
        if(multiWare.getIsChosed() == 8) {
            holder.editware.setVisibility(View.VISIBLE);
            initEditView(holder, multiWare, i);
        }  else {
            holder.editware.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Runs on each bind of an editable child row. The fields are recycled with the row, so
     * watchers left from a previous ware are removed before setText; otherwise filling the fields
     * would call updateNum for that earlier ware.
     */
    private void initEditView(final ChildViewHolder holder, final MultiWare multiWare, final int groupPosition) {
        swapWatcher(holder.etFstNum, null);
        swapWatcher(holder.etSndNum, null);
        swapWatcher(holder.etSmlNum, null);
        // The first and second unit rows appear only when the ware's pack factor is above 1; zero
        // counts are shown as empty fields rather than "0".
        if( multiWare.getFstpackgene()> 1) {
            holder.llfst.setVisibility(View.VISIBLE);
            holder.tvFstUnit.setText(multiWare.getFstunit());
            holder.etFstNum.setText(multiWare.getFstnum() > 0 ? multiWare.getFstnum()+"" : "");

        } else {
            holder.llfst.setVisibility(View.GONE);
        }

        if(multiWare.getSndpackgene() > 1) {
            holder.llsnd.setVisibility(View.VISIBLE);
            holder.tvSndUnit.setText(multiWare.getSndunit());
            holder.etSndNum.setText(multiWare.getSndnum() > 0 ? multiWare.getSndnum()+"" : "");
        } else {
            holder.llsnd.setVisibility(View.GONE);
        }
        holder.etSmlNum.setText(multiWare.getSmlnum()>0 ? multiWare.getSmlnum()+"" : "");
        holder.tvSmlUnit.setText(multiWare.getSmallunit());

        // A watcher is attached only after the user touches a field, so the text set above never
        // reaches updateNum. Returning true consumes the touch, and the soft keyboard is hidden
        // right after the field takes focus.
        holder.etFstNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ((EditText)view).setSelectAllOnFocus(true);
                view.requestFocus();
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),0) ;
                swapWatcher(holder.etFstNum, new MyTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                            // Requiring focus limits updates to the field being edited; isEdit
                            // stops re-entry while updateNum is running.
                            if (holder.etFstNum.hasFocus() && !isEdit) {
                                updateNum(holder, multiWare, groupPosition);
                            }
                    }
                });
                return true;
            }
        });

        // Same touch handling as the first-unit field, applied to the second-unit count.
        holder.etSndNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ((EditText)view).setSelectAllOnFocus(true);
                view.requestFocus();
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),0) ;
                swapWatcher(holder.etSndNum, new MyTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (holder.etSndNum.hasFocus() && !isEdit) {
                            updateNum(holder, multiWare, groupPosition);
                        }
                    }
                });
                return true;
            }
        });

        // Same touch handling again, for the smallest-unit count.
        holder.etSmlNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ((EditText)view).setSelectAllOnFocus(true);
                view.requestFocus();
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),0) ;
                swapWatcher(holder.etSmlNum, new MyTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (holder.etSmlNum.hasFocus() && !isEdit) {
                            updateNum(holder, multiWare, groupPosition);
                        }
                    }
                });
                return true;
            }
        });
    }

    //修改数量
    private void updateNum(ChildViewHolder holder, MultiWare multiWare, int groupPosition) {
        // Raised for the whole update and lowered at the end, so watchers ignore any text change
        // this call causes.
        isEdit=true;

        int fnum = pubUtils.getInt(holder.etFstNum.getText().toString());
        int snum = pubUtils.getInt(holder.etSndNum.getText().toString());
        double sml = pubUtils.getdouble(holder.etSmlNum.getText().toString());
        // Converts the three fields into one count in the smallest unit. Example: pack factors 24
        // and 6 with fields 2, 1 and 3 give 2*24 + 1*6 + 3 = 57, stored below as saled number
        // "57.0" together with each field's count.
        double newnum = fnum * multiWare.getFstpackgene() + snum * multiWare.getSndpackgene() + sml;
        pubUtils.div(newnum, pubUtils.getdouble(multiWare.getSmlnumber()), 0);
        multiWare.setSaledNum("" + newnum);
        multiWare.setFstnum(fnum);
        multiWare.setSndnum(snum);
        multiWare.setSmlnum(sml);
        // The description is built by pubUtils.getDesNum from the total, both pack factors and the
        // three unit names, then shown in the row's sale-number text.
        multiWare.setDescNum(pubUtils.getDesNum(newnum, multiWare.getFstpackgene(), multiWare.getSndpackgene(), multiWare.getFstunit(), multiWare.getSndunit(), multiWare.getSmallunit(), 2));
        holder.tvSaleNum.setText(multiWare.getDescNum());
        isEdit=false;
    }

    /**
     * Each EditText's own tag remembers the watcher installed here, so at most one such watcher is
     * attached at a time; passing null only removes the old one.
     */
    private void swapWatcher(EditText editText, TextWatcher watcher) {
        Object old = editText.getTag();
        if (old instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) old);
        }
        editText.setTag(watcher);
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }


    class GroupViewHolder{
        TextView tvWareName,tvWareNum,tvLimitNum;
    }
    class ChildViewHolder{
        private TextView tvWareName,tvStock,tvWareSpec,tvSaleNum;
        private View editware;
        private TextView tvFstUnit,tvSndUnit,tvSmlUnit;
        private LinearLayout llfst,llsnd;
        private EditText etFstNum,etSndNum,etSmlNum;

    }

    /**
     * Leaves only afterTextChanged to implement; the other two callbacks do nothing.
     */
    private abstract class MyTextWatcher implements TextWatcher {

        @Override
        public abstract void afterTextChanged(Editable editable);

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }
}
