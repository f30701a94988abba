/*
 * Builds an editable form for a good. Each list_good_quickedit row pairs a template field's
 * caption with an EditText whose input type, length limit and selection come from that field.
 * Every bind first strips what a recycled row carried, then sets up the field and attaches a fresh
 * TextWatcher, which it keeps in the view's tag so the next bind can remove it. The watcher
 * reports each change with the row's current adapter position, and for decimal fields with
 * thousands enabled it rewrites the text with commas through formatThousands.
 */
package com.talsazo.utility.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talsazo.utility.R;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.TemplateDetailDao;
import com.talsazo.utility.utils.LogUtils;

import java.util.List;
import java.util.StringTokenizer;

public class GoodQuickEditAdapter extends RecyclerAdapter<GoodDetail> {
    public String templateUuid;
    /**
     * Both listeners may be null; the watcher checks before calling either.
     */
    public OnTextChangedListener textChangedListener;
    public OnAfterTextChanged afterTextChangedListener;
    public GoodQuickEditAdapter(Context context, List<GoodDetail> items, String templateUuid) {
        super(context, R.layout.list_good_quickedit, items);
        this.templateUuid = templateUuid;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final GoodDetail goodDetail) {
        final EditText good_edt = holder.getEditText(R.id.edt_good_text);
        // A recycled row drops the watcher, the length limit and the values of the field it
        // showed before.
        good_edt.removeTextChangedListener((TextWatcher) good_edt.getTag());
        good_edt.setFilters(new InputFilter[0]);
        holder.setText(R.id.tv_good_caption, "").setText(R.id.edt_good_text, "");
        TemplateDetail templateDetail = TemplateDetailDao.findTemplateDetailByNo(templateUuid, goodDetail.getNo());
        // These defaults apply when no template field matches: at most 10 characters of plain
        // text, with no thousands commas.
        int maxLength = 10;
        int inputType = InputType.TYPE_CLASS_TEXT;
        boolean isUseThousands = false;
        if (templateDetail != null) {
            String caption = templateDetail.getCaption() ;
            // A field that is not in use is still shown and editable; only its caption gets the
            // suffix.
            if (!templateDetail.isIsuse()) {
                caption += "(未启用)";
            }

            holder.setText(R.id.tv_good_caption,caption) ;
            // Types not listed here keep plain text input and an empty EditText.
            switch (templateDetail.getType()) {
                case "text":
                case "barcode":
                case "qrcode":
                    inputType = InputType.TYPE_CLASS_TEXT;
                    holder.setText(R.id.edt_good_text,goodDetail.getText()) ;
                    break;
                case "textMultiLine":
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    holder.setText(R.id.edt_good_text,goodDetail.getText()) ;
                    break;
                case "numberDecimal":
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    holder.setText(R.id.edt_good_text,goodDetail.getText()) ;
                    isUseThousands = templateDetail.isThousands() ;
                    break;
                case "image":
                    inputType = InputType.TYPE_CLASS_TEXT;
                    Media media = goodDetail.getMedia();
                    if (media != null) {
                        holder.setText(R.id.edt_good_text,media.getName()) ;
                    } else {
                        holder.setText(R.id.edt_good_text,"") ;
                    }

                    break;
            }
            // The template's length replaces the default of 10 for any matched field, whatever its
            // type, and a length of 0 makes the filter accept no characters.
            maxLength = templateDetail.getLength();
        }
        // Only the first field takes the focus, so rebinding a row leaves the cursor where it is.
        if (holder.getItemPosition() == 0) good_edt.requestFocus();
        // 设置最大输入长度
        good_edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // 根据字段类型设置 EditText 的输入类型
        good_edt.setInputType(inputType);
        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
            good_edt.setLines(5);
        }
        // Decimal fields select their whole value so typing replaces it; other fields put the
        // cursor after the text.
        if (inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            good_edt.selectAll();
        } else {
            good_edt.setSelection(good_edt.getText().length());
        }
        final boolean thousandsEnabled = isUseThousands;
        // 添加 TextWatcher 来处理千位逗号
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangedListener != null) {
                    // The position is read when the text changes, not at bind time, so it follows
                    // moves; it is -1 (NO_POSITION) while the row has no position.
                    int position = holder.getAdapterPosition();
                    textChangedListener.onTextChanged(s, start, before, count, position);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (thousandsEnabled) {
                    try {
                        // 移除监听器以避免递归
                        good_edt.removeTextChangedListener(this);

                        // The leading-character rules below test this captured string, so the
                        // second rule sees the text as typed, not the text the first rule set.
                        String input = good_edt.getText().toString();
                        if (!input.isEmpty()) {
                            // 以「.」开始的输入补全为「0.」
                            if (input.startsWith(".")) {
                                good_edt.setText("0.");
                            }
                            // 如果以0开始，只能输入小数点
                            if (input.startsWith("0") && !input.startsWith("0.")) {
                                good_edt.setText("");
                            }

                            // 清除逗号并重新格式化
                            String preTxt = good_edt.getText().toString().replaceAll(",", "");
                            String postTxt = formatThousands(preTxt);

                            // 设置格式化后的文本并将光标移到末尾
                            good_edt.setText(postTxt);
                            good_edt.setSelection(good_edt.getText().toString().length());
                        }

                        // 重新添加监听器
                        good_edt.addTextChangedListener(this);
                    } catch (Exception e) {
                        // Failures are logged, such as an empty string reaching formatThousands,
                        // and the watcher is added again so later edits are still seen.
                        LogUtils.errorWithStack(e);
                        good_edt.addTextChangedListener(this);
                    }
                }

                // 触发回调
                if (afterTextChangedListener != null) {
                    // The callback gets the text after any comma formatting.
                    int position = holder.getAdapterPosition();
                    afterTextChangedListener.onAfterTextChanged(good_edt.getText().toString(), position);
                }
            }

        };
        // The watcher is kept in the tag so the next bind of this view can remove exactly this
        // watcher.
        good_edt.setTag(watcher);
        good_edt.addTextChangedListener(watcher);
    }
    // 用于格式化千位逗号的辅助函数
    public static String formatThousands(String numberStr) {

        // Splits at "."; only when there are two or more pieces are the first two used as whole
        // and fraction parts, so "1234567.89" gives "1234567" and "89". "1234." gives one piece,
        // so the trailing dot stays in integerPart.
        StringTokenizer tokens = new StringTokenizer(numberStr, ".");
        String integerPart = numberStr, fractionPart = "";
        if (tokens.countTokens() > 1) {
            integerPart = tokens.nextToken();
            fractionPart = tokens.nextToken();
        }
        String result = "";
        int i = 0;
        int j = integerPart.length() - 1;
        // In the trailing-dot case the dot is skipped and the result starts with it, so "1234."
        // becomes "1,234.". An empty string makes this charAt(-1) throw
        // StringIndexOutOfBoundsException.
        if (integerPart.charAt(integerPart.length() - 1) == '.') {
            j--;
            result = ".";
        }
        // Walks the whole part from right to left, with i counting digits in the current group. A
        // comma goes in front when a fourth digit arrives, so 1234567 builds 567, then 4,567, then
        // 1,234,567, before ".89" is appended.
        for (int k = j;; k--) {
            if (k < 0) {
                if (fractionPart.isEmpty())
                    break;
                result = result + "." + fractionPart;
                break;
            }
            if (i == 3) {
                result = "," + result;
                i = 0;
            }
            result = integerPart.charAt(k) + result;
            i++;
        }
        return result;
    }
    public void setTemplateUuid(String  templateUuid) {
        this.templateUuid = templateUuid;
    }
    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }
    public void setAfterTextChangedListener(OnAfterTextChanged listener) {
        this.afterTextChangedListener = listener;
    }
}
