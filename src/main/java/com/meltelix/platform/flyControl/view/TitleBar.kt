/*
 * A reusable header bar that inflates its own layout and reads its title, right text, right icon
 * and back-button flag from XML attributes. Clicks on the back button and on both right-action
 * views go through one click handler. The back button closes the hosting Activity, while the right
 * text and the right icon both forward to the single listener set by
 * setOnRightActionClickListener.
 */
package com.meltelix.platform.flyControl.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.util.ClickFilter
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.widget.MediumBoldTextView

/**
 * 页面头部标题栏视图
 */
class TitleBar(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), View.OnClickListener {


    /**
     * Reaches the view only through refreshViews during construction; setTitleText updates the
     * text view but not this field.
     */
    private var titleText: String? = null
    private var rightText: String? = null
    /**
     * Zero means no icon, which hides the right icon view.
     */
    private var rightIconRes: Int = 0
    private var showBackIcon: Boolean = true
    private var rightActionListener: OnClickListener? = null
    /**
     * Pushes the stored title, icon and back flag to the child views; a null title leaves the
     * layout's own text in place.
     */
    private fun refreshViews() {
        if (titleText != null) {
            findViewById<TextView>(R.id.tv_title).text = titleText
        }

        // 右按钮，图标
        if (rightIconRes != 0) {
            findViewById<ImageView>(R.id.icon_right_action).setImageResource(rightIconRes)
            findViewById<ImageView>(R.id.icon_right_action).visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.icon_right_action).visibility = GONE
        }

        // 返回按钮
        if (showBackIcon) {
            findViewById<ImageView>(R.id.iv_back).visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_back).visibility = GONE
        }
    }

    /**
     * 获取右按钮上显示的文字内容
     */
    fun getRightText(): String? {
        return this.rightText
    }

    override fun onClick(v: View?) {
        // Clicks rejected by ClickFilter are dropped before any action.
        if (!ClickFilter.isViewClickAllowed(v)) return
        if (v == findViewById<ImageView>(R.id.iv_back)) {
            // Only a context that is itself an Activity is finished; with a wrapping context the
            // back button does nothing.
            if (context is Activity) {
                (context as Activity).finish()
            }
        }
        if (v == findViewById<MediumBoldTextView>(R.id.tv_right_action)) {
            // With no listener set, right-action clicks are ignored.
            rightActionListener?.onClick(v)
        }
        if (v == findViewById<ImageView>(R.id.icon_right_action)) {
            rightActionListener?.onClick(v)
        }
    }

    fun setOnRightActionClickListener(listener: OnClickListener) {
        this.rightActionListener = listener
    }

    /**
     * 设置右按钮上显示的文字内容
     *
     * @param rightText 文字内容
     */
    fun setRightText(rightText: String?) {
        // A null text hides the text view, and the value, null or not, is stored for getRightText.
        if (rightText != null) {
            findViewById<MediumBoldTextView>(R.id.tv_right_action).text = rightText
            findViewById<MediumBoldTextView>(R.id.tv_right_action).visibility = VISIBLE
        } else {
            findViewById<MediumBoldTextView>(R.id.tv_right_action).visibility = GONE
        }
        this.rightText = rightText
    }

    init {
        // Must run first, because every findViewById below depends on the inflated children.
        inflate(context, R.layout.title_bar, this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_right_action).setOnClickListener(this)
        findViewById<ImageView>(R.id.icon_right_action).setOnClickListener(this)

        // The indices are positions in the TitleBar styleable array.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        titleText = ta.getString(R.styleable.TitleBar_titleText)
        // Goes through setRightText so the text view's visibility is set at once; the icon and
        // back flag are only stored here and are applied by refreshViews below.
        setRightText(ta.getString(R.styleable.TitleBar_rightText))
        rightIconRes = ta.getResourceId(R.styleable.TitleBar_rightIcon, 0)
        showBackIcon = ta.getBoolean(R.styleable.TitleBar_showBack, true)
        // Recycled only after all reads, since the array cannot be used once recycled.
        ta.recycle()

        refreshViews()
    }

    fun setTitleText(title: String) {
        // An empty title is ignored and the previous text stays.
        if (title.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }
}
