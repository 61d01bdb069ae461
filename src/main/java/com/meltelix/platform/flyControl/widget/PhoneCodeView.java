/*
 * Six-slot code entry that uses an EditText for keystrokes and six TextViews for display. Each
 * text change is moved into the codes list and the field is cleared, so the list, not the field,
 * holds the entered code. The delete key removes the last entry. After every change,
 * refreshCodeViews copies the entries into the slots and tells the InputListener whether exactly
 * six are present.
 */
package com.meltelix.platform.flyControl.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneCodeView extends RelativeLayout {
	private Context context;
	private TextView codeView1, codeView2, codeView3, codeView4,codeView5,codeView6;
	private EditText codeInput;
	private InputListener inputListener;
	/**
	 * One entry per slot, in order; the watcher caps it at six and a long paste replaces it
	 * entirely.
	 */
	private List<String> codes = new ArrayList<String>();


	public PhoneCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.phone_code, this);
		bindViews(view);
		setupInputListeners();
	}

	/**
	 * 获取输入的验证码
	 * @return 正在输入的验证码，可能不完整（不足6位）
	 */
	public String getPhoneCode() {
		// Joins the entries in order; for example, "1", "2", "3" gives "123".
		StringBuilder phoneCode = new StringBuilder();
		for (String code : codes) {
			phoneCode.append(code);
		}
		return phoneCode.toString();
	}
	private void bindViews(View view) {
		codeView1 = view.findViewById(R.id.tv_code1);
		codeView2 = view.findViewById(R.id.tv_code2);
		codeView3 = view.findViewById(R.id.tv_code3);
		codeView4 = view.findViewById(R.id.tv_code4);
		codeView5 = view.findViewById(R.id.tv_code5);
		codeView6 = view.findViewById(R.id.tv_code6);

		codeInput = view.findViewById(R.id.et_code);
		// Focus goes to the field so that typed keys reach the watcher.
		codeInput.requestFocus();
		codeInput.setLongClickable(true);
	}

	/**
	 * 设置输入框的输入监听和删除监听
	 */
	private void setupInputListeners() {
		//addTextChangedListener
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Required because setText("") below re-enters this callback with empty text,
				// which must stop here.
				if (s == null || s.length() <= 0){
					return;
				}
				// The field is cleared before the size check, so input past six entries is dropped
				// rather than left in the field.
				codeInput.setText("");
				if (codes.size() >= 6){
					return;
				}
				String input=s.toString().trim();
				// Paste path: for example, "12345678" is split into characters and leading ones
				// are removed until "345678" remains. It replaces earlier entries instead of
				// appending.
				if (input.length()>=6){//粘贴,拆成单个字符
					List<String> list=Arrays.asList(input.split(""));
					codes = new ArrayList<String>(list);
					if (codes.size()!=0){
						while (codes.size()>6){
							codes.remove(0);//超过6个时移除第一个，直到剩6个
						}
					}
				}else{
					// Shorter input is trimmed and appended as a single entry; typing "7" after
					// "1", "2" gives three entries.
					codes.add(input);
				}

				refreshCodeViews();
			}
		});
		//监听删除
		codeInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// With no entries the key is not consumed, so the field handles it normally.
				if (codes == null || codes.size() == 0){
					return false;
				}
				//点击删除键
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					//删除最后一个数字
					if (codes.size() > 0) {
						codes.remove(codes.size() - 1);
						refreshCodeViews();
						// Consumes the press; because only ACTION_DOWN is checked, each press
						// removes one entry.
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 刷新已输入的验证码
	 * 非输入监听接口，代码更新codes后，请调用此方法刷新
	 */
	private void refreshCodeViews() {
		// Slots beyond the list size are shown empty.
		String code1 = codes.size() >= 1 ? codes.get(0) : "";
		String code2 = codes.size() >= 2 ? codes.get(1) : "";
		String code3 = codes.size() >= 3 ? codes.get(2) : "";
		String code4 = codes.size() >= 4 ? codes.get(3) : "";
		String code5 = codes.size() >= 5 ? codes.get(4) : "";
		String code6 = codes.size() >= 6 ? codes.get(5) : "";

		codeView1.setText(code1);
		codeView2.setText(code2);
		codeView3.setText(code3);
		codeView4.setText(code4);
		codeView5.setText(code5);
		codeView6.setText(code6);

		// Runs on every refresh, including after deletions.
		notifyListener();
	}
	private void notifyListener() {
		if (inputListener == null) {
			return;
		}
		// Only exactly six entries report completion; any other count, including after deleting
		// from six, reports incomplete.
		if (codes.size() == 6) {
			inputListener.onInputComplete(getPhoneCode());
		} else {
			inputListener.onInputIncomplete();
		}
	}

	/**
	 * 输入监听接口
	 */
	public interface InputListener {
		void onInputIncomplete();
		void onInputComplete(String code);
	}

	/**
	 * 设置输入监听
	 * @param inputListener
	 */
	public void setOnInputListener(InputListener inputListener) {
		// Replaces any earlier listener; null disables notifications, since notifyListener skips
		// when it is null.
		this.inputListener = inputListener;
	}
	
}
