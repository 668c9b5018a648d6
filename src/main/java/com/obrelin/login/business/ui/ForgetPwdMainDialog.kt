/*
 * Shows a password recovery dialog in which the user picks phone, email or security question
 * recovery, and the matching fragment fills a container below a row of buttons for the other
 * methods. The companion object shows and dismisses the dialog through the current activity's
 * fragment manager, and both calls use one shared tag. initView builds each button once from
 * server config flags and then calls updateContent. On every mode change, updateContent clears the
 * row, adds back the buttons for the methods not in use, and replaces the fragment. The mode field
 * is the only state the buttons and updateContent share.
 */
package com.obrelin.login.business.ui

import android.app.DialogFragment
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyNewAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isPhoneConfig

class ForgetPwdMainDialog : BaseLoginDialog() {

    companion object {
        fun showDialog() {
            BaseConstance.activity?.let {
                // The tag must match the one dismissDialog looks up. Nothing
                // is shown while no activity is set.
                ForgetPwdMainDialog().show(it.fragmentManager, "ForgetPwdMainDialog")
            }
        }

        fun dismissDialog() {
            BaseConstance.activity?.let {
                val dialog = it.fragmentManager.findFragmentByTag("ForgetPwdMainDialog") as? DialogFragment
                dialog?.dismiss()
            }
        }
    }

    /**
     * 手机找回
     */
    private val phoneMode = 0
    /**
     * 邮箱找回
     */
    private val emailMode = 1
    /**
     * 问题找回
     */
    private val questionMode = 2

    /**
     * Starts in email mode, so the first updateContent call in initView shows the email fragment
     * and title.
     */
    private var mode = emailMode

    private var appBar: LyNewAppBar? = null
    /**
     * Holds the row of method-switch buttons. updateContent empties and refills it on every mode
     * change.
     */
    private var typeLayout: LinearLayout? = null
    private var emailButton: TextView? = null
    private var phoneButton: TextView? = null
    /**
     * Stays null unless the security question flag is 1, so every use of it is null-checked.
     */
    private var questionButton: TextView? = null
    /**
     * Stays null unless the customer service flag is 1.
     */
    private var serviceButton: TextView? = null

    override fun getLayout(): Int {
        return R.layout.login_layout_forget_main
    }

    override fun initView(view: View) {
        appBar = view.findViewById(R.id.lyForgetPWDMain_bar)
        typeLayout = view.findViewById(R.id.lyForgetPWDMain_type_ll)

        appBar?.setCloseClick {
            close()
        }
        appBar?.setBackClick {
            onBack()
        }

        val phoneBtn = createButton(
            FormatUtils.formatShowString(
                "SDK_SAFESET_SECURITYPHONE",
                R.string.login_button_account_safe_phone
            ),
            R.attr.ds_sdk_forget_phone
        )
        phoneBtn.visibility = View.VISIBLE
        phoneBtn.click {
            mode = phoneMode
            updateContent()
        }
        phoneButton = phoneBtn
        // Hides the phone option only when the flag is exactly 0. A missing respModel or
        // common_config gives null, which leaves the button visible.
        val phoneEnable = if (BaseConstance.respModel?.common_config?.enable_sms_reset_password == 0) View.GONE else View.VISIBLE
        phoneButton?.visibility = phoneEnable
        val emailBtn = createButton(
            FormatUtils.formatShowString(
                "SDK_GLOBLE_SECURITYEMAIL",
                R.string.login_button_account_safe_mail
            ),
            R.attr.ds_sdk_forget_mail
        )
        emailBtn.click {
            mode = emailMode
            updateContent()
        }
        emailButton = emailBtn
        // Unlike the phone flag, these flags must equal 1. A null config therefore creates no
        // question or service button at all.
        val questionEnable = BaseConstance.respModel?.common_config?.config_enable_security_question == 1
        if (questionEnable) {
            val questionBtn = createButton(
                FormatUtils.formatShowString(
                    "SDK_FORGETPWD_SECURITYQUESTION",
                    R.string.login_button_account_safe_question
                ),
                R.attr.ds_sdk_forget_question
            )
            questionBtn.click {
                mode = questionMode
                updateContent()
            }
            questionButton = questionBtn
        }
        val serviceEnable = BaseConstance.respModel?.common_config?.config_enable_customer_service == 1
        if (serviceEnable) {
            val customerBtn = createButton(
                FormatUtils.formatShowString(
                    "SDK_GLOBLE_CUSTOMERSERVICE",
                    R.string.login_button_account_safe_service
                ),
                R.attr.ds_sdk_forget_customer
            )
            customerBtn.click { }
            serviceButton = customerBtn
        }

        // Overrides the colour set in createButton for the three recovery buttons. The service
        // button keeps ds_sdk_button_color.
        emailButton?.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_null_text_color))
        phoneButton?.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_null_text_color))
        questionButton?.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_null_text_color))

        emailButton?.setTypeface(null, Typeface.BOLD)
        phoneButton?.setTypeface(null, Typeface.BOLD)
        questionButton?.setTypeface(null, Typeface.BOLD)

        // Must run after every button field is assigned, because updateContent only adds views it
        // finds in those fields.
        updateContent()
    }

    /**
     * Closes the forget dialog, then this one, and goes back to the login screen.
     */
    override fun onBack() {
        if (isPhoneConfig()) {
            dismissDialog()
        } else {
            dismissDialog()
        }
        dismiss()
        LoginRoute.showNormalLogin()
    }

    /**
     * Rebuilds the row from the current mode. For example, in email mode with question on and
     * service off, the row becomes phone, divider, question.
     */
    private fun updateContent() {
        // Does nothing if the layout is missing. The removal comes first because the same button
        // views are added again each time, and a view that still has a parent cannot be added to
        // another one.
        typeLayout?.let { layout->
            layout.removeAllViews()
            if (mode == phoneMode) {
                appBar?.setTitle(FormatUtils.formatShowString("SDK_FORGETPWD_PHONERETRIEVE", R.string.login_forget_phone_title))
                // Each call builds a new fragment instance that replaces whatever is in
                // lyForgetPWDMain_fl. The commit runs asynchronously.
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.lyForgetPWDMain_fl, PhoneForgetFragment())
                transaction.commit()

                // Added without a null check because initView always creates the email button. The
                // question and service buttons get dividers only when they exist.
                layout.addView(emailButton)
                questionButton?.let {
                    layout.addView(createDivider())
                    layout.addView(it)
                }

                serviceButton?.let {
                    layout.addView(createDivider())
                    layout.addView(it)
                }

            } else if (mode == emailMode) {
                appBar?.setTitle(FormatUtils.formatShowString("SDK_FORGETPWD_EMAILRETRIEVE", R.string.forget_password_email))

                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.lyForgetPWDMain_fl, EmailForgetFragment())
                transaction.commit()

                phoneButton?.let { layout.addView(it) }
                questionButton?.let {
                    // The childCount check stops a leading divider from appearing when nothing has
                    // been added yet, for example when no phone button exists.
                    if (layout.childCount > 0) {
                        layout.addView(createDivider())
                    }
                    layout.addView(it)
                }

                serviceButton?.let {
                    if (layout.childCount > 0) {
                        layout.addView(createDivider())
                    }
                    layout.addView(it)
                }

            } else if (mode == questionMode) {
                appBar?.setTitle(FormatUtils.formatShowString("SDK_FORGETPWD_QUESTIONSRETRIEVE", R.string.login_forget_question_title))
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.lyForgetPWDMain_fl, QuestionForgetFragment())
                transaction.commit()

                phoneButton?.let { layout.addView(it) }
                // If the phone button exists, a divider goes before email. Email is always added
                // in this mode.
                if(layout.childCount > 0) {
                    layout.addView(createDivider())
                }
                layout.addView(emailButton)
                serviceButton?.let {
                    if (layout.childCount > 0) {
                        layout.addView(createDivider())
                    }
                    layout.addView(it)
                }
            }
        }
    }

    /**
     * Builds a thin vertical separator for the horizontal row. Its width comes from ds_dp_1, its
     * height from ds_dp_10, and it has ds_dp_16 margins on both sides.
     */
    private fun createDivider(): View {
        val divider = View(activity)
        val layout= LinearLayout.LayoutParams(
            divider.resources.getDimensionPixelOffset(R.dimen.ds_dp_1),
            divider.resources.getDimensionPixelOffset(R.dimen.ds_dp_10)
        )
        val space = divider.resources.getDimensionPixelOffset(R.dimen.ds_dp_16)
        layout.marginStart = space
        layout.marginEnd = space
        divider.layoutParams = layout
        divider.setBackgroundColor(FormatUtils.getColor(R.attr.ds_sdk_divider))
        return divider
    }

    /**
     * Returns a text button with an icon on its left. Callers attach click handlers, and initView
     * restyles some of the buttons afterwards.
     */
    private fun createButton(name: String, drawableID: Int): TextView {
        val button = TextView(activity)
        val buttonLayout = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        button.layoutParams = buttonLayout
        button.gravity = Gravity.CENTER
        button.compoundDrawablePadding = button.resources.getDimensionPixelOffset(R.dimen.ds_dp_4)
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.resources.getDimension(R.dimen.ds_sp_11))
        button.text = name
        button.setTextColor(FormatUtils.getColor(R.attr.ds_sdk_button_color))
        val drawable = FormatUtils.getAttrDrawable(drawableID)
        drawable?.let {
            val size = button.resources.getDimensionPixelOffset(R.dimen.ds_dp_14)
            // setCompoundDrawables draws using the bounds already set, so the icon needs explicit
            // bounds here, a square of ds_dp_14. If the attribute has no drawable, the button
            // shows only text.
            it.setBounds(0,0,size,size)
            button.setCompoundDrawables(it, null,null, null)
        }
        return button
    }
}
