/*
 * Shows a list of vote options for a TouPiaoActivity, one CheckBox per option text. With type "0"
 * (preview) the box cannot be clicked, and tapping the row only shows a toast. Otherwise checking
 * or unchecking a box reports the 1-based option number to the activity through addChoices or
 * removeChoices. When choiceNum is 1 a single picked position is kept and the list is redrawn. Any
 * other limit counts checked options and rejects a check that goes over it. Every getView call
 * re-applies the checked state from choicedPosition and checkedPositions, so recycled rows show
 * the right state.
 */
package org.lanvavo.dingoa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.TouPiaoActivity;

import xtom.frame.BaseContextAdapter;
import xtom.frame.util.ToastUtil;

public class ChoiceAdapte extends BaseContextAdapter {
    /**
     * Maximum number of options that may be checked; the value 1 switches the rows to
     * single-choice behaviour.
     */
    int choiceNum;
    ArrayList<String> chioces;
    /**
     * Running count of checked options in multi-choice mode, compared against choiceNum on each
     * new check.
     */
    int choiced = 0;
    private TouPiaoActivity mActivity;
    private String type = "0";// 0预览页面

    public ChoiceAdapte(TouPiaoActivity context, ArrayList<String> chioces, int choiceNum,
                        String type) {
        super(context);
        mActivity = context;
        this.chioces = chioces;
        // A limit of 0 is treated as 30, so passing 0 allows up to 30 options to be checked.
        this.choiceNum = choiceNum == 0 ? 30 : choiceNum;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The row count follows the choices list given to the constructor, so that list must not
        // be null.
        return chioces.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position picked in single-choice mode, or -1 while nothing has been picked.
     */
    int choicedPosition = -1;

    /** Positions checked in multi-choice mode, used to restore rows when they are rebound. */
    private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();

    /** True while getView resets a row's checked state. */
    private boolean binding = false;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated only when there is no recycled view; the holder is stored in the
        // view's tag so later binds can skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.listitem_choice_tpyl, null);

            holder = new ViewHolder();

            holder.choicefourlayout = (View) convertView.findViewById(R.id.choicefourlayout);
            holder.chioce = (CheckBox) convertView.findViewById(R.id.chioce);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String text = chioces.get(position);

        holder.chioce.setText(text);
        if (type.equals("0")) {
            // In preview the box is not clickable, so only the row's click listener reacts to a
            // tap.
            holder.chioce.setClickable(false);
            holder.choicefourlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtil.showLongToast(mContext, "这是预览页面，发布成功后才可投票!");

                }
            });
        } else {
            holder.chioce.setClickable(true);
            // The position is stored on the box itself, and the single-choice branch reads it back
            // as pos.
            holder.chioce.setTag(R.id.TAG, position);
            holder.chioce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (choiceNum == 1) {
                        if (isChecked) {
                            Integer pos = (Integer) (buttonView.getTag(R.id.TAG));

                            // Option numbers sent to the activity are 1-based strings; for
                            // example, position 2 is sent as "3".
                            mActivity.addChoices(position + 1 + "");

                            choicedPosition = pos;
                            // Redrawing rebinds every row against the new choicedPosition, so the
                            // previously picked row is drawn unchecked.
                            notifyDataSetChanged();

                        }

                    } else {
                        if (binding) {
                            return;
                        }
                        if (isChecked) {
                            choiced++;
                            mActivity.addChoices(position + 1 + "");
                            checkedPositions.add(position);

                            // For example, with choiceNum 2 a third check makes choiced 3, which
                            // is more than 2, so the count drops back to 2, the box is unchecked
                            // and the add is undone.
                            if (choiced > choiceNum) {
                                ToastUtil.showLongToast(mActivity, "只能选择" + choiceNum + "项!");
                                choiced--;
                                // The listener is detached before unchecking the box; otherwise
                                // the unchecked branch would run and decrement and remove the
                                // option a second time.
                                buttonView.setOnCheckedChangeListener(null);
                                ((CheckBox) buttonView).setChecked(false);
                                // The same listener is reattached so later taps on this box are
                                // still counted.
                                buttonView.setOnCheckedChangeListener(this);
                                mActivity.removeChoices(position + 1 + "");
                                checkedPositions.remove((Integer) position);
                            }

                        } else {
                            // Unchecking a box the user had checked lowers the count and withdraws
                            // that option number from the activity.
                            choiced--;
                            mActivity.removeChoices(position + 1 + "");
                            checkedPositions.remove((Integer) position);

                        }
                    }

                }
            });
        }

        // The checked state is reset on every bind because rows are recycled. This runs after the
        // listener is attached; in multi-choice mode the listener ignores this reset.
        binding = true;
        if (choicedPosition == position || checkedPositions.contains(position)) {
            holder.chioce.setChecked(true);
        } else {
            holder.chioce.setChecked(false);
        }
        binding = false;

        return convertView;
    }

    /**
     * Caches the row's clickable container and its CheckBox for reuse between binds.
     */
    static class ViewHolder {
        View choicefourlayout;
        CheckBox chioce;
    }

}
