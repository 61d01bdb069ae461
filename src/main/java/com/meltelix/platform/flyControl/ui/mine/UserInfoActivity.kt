/*
 * Lets the user edit their profile (nickname, signature, gender, birthday and avatar) and save it.
 * initData fills the views from the stored user record and seeds pendingChanges with the same
 * values. Picker callbacks and the avatar upload update the sex and avatar fields, while nickname,
 * signature and birthday are read back from the views at save time. The title bar's right action
 * first checks a changed nickname with the server and then calls saveProfile, which merges the
 * current values into pendingChanges and sends the non-empty ones. A picked image is previewed at
 * once, scaled down off the main thread, written to a file and uploaded, and the upload response
 * becomes the new avatar value.
 */
package com.meltelix.platform.flyControl.ui.mine

import app.net.Api
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.rounded.RoundedTransformation
import app.picker.option.OptionSelectListener
import app.picker.option.OptionPicker
import app.dict.DictLoader
import app.upload.UploadViewModel
import com.bumptech.glide.Glide
import app.uav.ProfileViewModel
import app.util.BitmapSaver
import app.util.SpStore
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.textChanges
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.DictBean
import com.meltelix.platform.flyControl.net.bean.UserInfo
import com.meltelix.platform.flyControl.ui.braterix.ImageListActivity
import com.meltelix.platform.flyControl.view.TitleBar
import com.meltelix.platform.flyControl.widget.MediumBoldEditView
import com.meltelix.platform.flyControl.widget.MediumBoldTextView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

/**
 * Implements OnClickListener so the gender, birthday and both avatar views share one click
 * handler.
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    private lateinit var userViewModel: ProfileViewModel
    private lateinit var imageViewModel: UploadViewModel

    /**
     * Both fields are lateinit, so calling checkNickname, saveProfile or uploadImage before this
     * runs throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        userViewModel = createViewModel(this, ProfileViewModel::class.java)
        imageViewModel = createViewModel(this, UploadViewModel::class.java)
    }

    /**
     * The pattern yields a zero-padded year, month and day joined by hyphens. A new formatter is
     * made on each call and uses the default locale.
     */
    private fun formatDate(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd").format(date)
    }

    /**
     * Nickname as loaded from the stored record. The save action compares the edited text against
     * it to decide whether a server check is needed.
     */
    private var nickName: String? = null
    /**
     * Avatar value sent on save. It starts as the stored record's avatar and is replaced by the
     * upload response's message.
     */
    private var avatar: String? = null
    /**
     * Dictionary value of the chosen gender, not its display text. It stays null when the stored
     * value matches no dictionary entry.
     */
    private var sex: String? = null
    private var nickNameAvailable = false

    /**
     * Holds the last known value for each field. It is seeded in initData and updated in
     * saveProfile. With org.json, put with a null value removes the key, so a null avatar or sex
     * leaves that field absent.
     */
    private val pendingChanges = JSONObject()

    override fun initData() {
        // Runs only when a stored user record exists. Otherwise the views stay empty and
        // pendingChanges stays empty.
        SpStore.instance.userInfo?.apply {
            // The stored gender code is matched to a dictionary entry, so the label shows the
            // entry's text while sex keeps the code. With no match, or a null list, sex and its
            // pendingChanges entry stay unset.
            val dicts = DictLoader.loadDictItems("sex")
            val storedSex = SpStore.instance.userInfo?.sex
            if (dicts != null) {
                for (dict in dicts) {
                    if (dict.value == storedSex) {
                        findViewById<MediumBoldTextView>(R.id.tv_gender).apply {
                            text = dict.text
                        }
                        this@UserInfoActivity.sex = dict.value
                        pendingChanges.put("sex", this@UserInfoActivity.sex)
                    }
                }
            }
            // Inside apply the receiver is the stored record, so unqualified names such as
            // signature and birthday read its properties. The activity's own fields are written
            // through this@UserInfoActivity.
            this@UserInfoActivity.nickName = nickName
            findViewById<MediumBoldEditView>(R.id.tv_nickname).setText(nickName ?: "")
            findViewById<MediumBoldEditView>(R.id.tv_signature).setText(signature ?: "")
            findViewById<MediumBoldTextView>(R.id.tv_birthday).text = birthday ?: ""
            pendingChanges.put("signature", signature)
            pendingChanges.put("nickName", nickName)
            pendingChanges.put("birthday", birthday)
            this@UserInfoActivity.avatar = avatar
            // The image URL is the static-resource path under Api.BASE_URL with the stored avatar
            // appended.
            val url = Api.BASE_URL + "sys/common/static/" + this@UserInfoActivity.avatar
            // The label text depends on whether a stored avatar exists.
            findViewById<MediumBoldTextView>(R.id.tv_avatar).text =
                if (this@UserInfoActivity.avatar == null) "上传头像" else "更换头像"
            loadAvatar(url)
            pendingChanges.put("avatar", this@UserInfoActivity.avatar)
        }

        // The counters show the trimmed length against a fixed limit; for example, typing "abc "
        // shows 3/10. The subscription only updates the label and does not cut the input.
        findViewById<MediumBoldEditView>(R.id.tv_nickname).textChanges()
            .subscribe {
                findViewById<TextView>(R.id.tv_text_count_nickname).text =
                    "${it.trim().length}/10"
            }

        findViewById<MediumBoldEditView>(R.id.tv_signature).textChanges()
            .subscribe {
                findViewById<TextView>(R.id.tv_text_count_signature).text =
                    "${it.trim().length}/20"
            }
        findViewById<MediumBoldTextView>(R.id.tv_gender).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_avatar).setOnClickListener(this)

        // A changed, non-empty nickname goes through checkNickname, which calls saveProfile only
        // if the server accepts it. An unchanged or empty nickname saves directly.
        findViewById<TitleBar>(R.id.tb_title).setOnRightActionClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val nickName = findViewById<MediumBoldEditView>(R.id.tv_nickname).text.toString().trim()
                if (nickName.isNotEmpty() && nickName != this@UserInfoActivity.nickName) {
                    checkNickname(nickName)
                    return
                }
                saveProfile()
            }
        })
    }
    /**
     * Returns true for every bitmap, so the filter step passes each decoded image on.
     */
    private object BitmapFilter : Predicate<Bitmap> {
        override fun test(it: Bitmap): Boolean {
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any OK result carrying an image_path extra is taken
        // as a new avatar.
        if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            val path = data.extras!!.getString("image_path")
            if (!path.isNullOrEmpty()) {
                // Shows the local file at once as a preview while the scaled copy is prepared and
                // uploaded.
                loadAvatar(path)
                // Glide's submit(...).get() blocks, so the map runs on Schedulers.io(). The bitmap
                // comes back to the main thread, where it is written to a file and the upload
                // starts. Any error in the chain is only printed.
                Observable.just(path)
                    .map {
                        //将耗时操作放在子线程,尺寸720*1280，减小图片尺寸。耗内存耗时的操作
                        Glide
                            .with(this@UserInfoActivity)
                            .asBitmap()
                            .load(it)
                            .submit(720, 1280)
                            .get()
                    }.filter(BitmapFilter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val file = BitmapSaver.save(it)
                        uploadImage(file)
                    }, { it.printStackTrace() })
            }
        }
    }

    /**
     * Each check is independent, and a view matching none of them does nothing.
     */
    override fun onClick(v: View?) {
        if (findViewById<MediumBoldTextView>(R.id.tv_gender) == v) {
            showGenderPicker()
        }
        if (findViewById<MediumBoldTextView>(R.id.tv_birthday) == v) {
            showBirthdayPicker()
        }
        if (findViewById<MediumBoldTextView>(R.id.tv_avatar) == v || findViewById<ImageView>(R.id.iv_avatar) == v) {
            openImagePicker()
        }
    }

    /**
     * Only a response whose data equals true counts as available. False or null shows a toast, and
     * the profile is not saved.
     */
    private fun checkNickname(newNickname: String) {
        userViewModel.checkNickName(newNickname)
            .subscribe(object : ResponseObserver<BaseResponse<Boolean>>() {
                override fun onNext(t: BaseResponse<Boolean>) {
                    super.onNext(t)
                    if (t.data == true) {
                        nickNameAvailable = true
                        saveProfile()
                    } else {
                        nickNameAvailable = false
                        showToast("该昵称不可用")
                    }
                }
            })
    }

    /**
     * Camera and storage permissions are requested together. The picker opens with request code 0
     * only if all are granted, and a denial does nothing further.
     */
    private fun openImagePicker() {
        RxPermissions(this)
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe(object : ResponseObserver<Boolean>() {
                override fun onNext(isAllGranted: Boolean) {
                    if (isAllGranted) {
                        startActivityForResult(
                            Intent(this@UserInfoActivity, ImageListActivity::class.java),
                            0
                        )
                    }
                }
            })
    }

    /**
     * Selecting an item changes sex and the label but not pendingChanges; saveProfile picks up the
     * new value later. If the dictionary list is null, no picker is shown.
     */
    private fun showGenderPicker() {
        // 性别
        DictLoader.loadDictItems("sex")?.let {
            OptionPicker.Companion().showList(
                this@UserInfoActivity,
                it,
                object : OptionSelectListener<DictBean> {
                    override fun onSelected(position: Int, item: DictBean) {
                        sex = item.value
                        findViewById<MediumBoldTextView>(R.id.tv_gender).apply {
                            text = item.text
                        }
                    }
                })
        }
    }

    /**
     * -1L is passed straight to the picker. The chosen date is written only to the label, from
     * which saveProfile reads it, and a null date clears the label.
     */
    private fun showBirthdayPicker() {
        // 生日
        OptionPicker.Companion().showDatePicker(this, -1L, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, view: View?) {
                findViewById<MediumBoldTextView>(R.id.tv_birthday).apply {
                    text = date?.let { formatDate(it) }
                }
            }
        })
    }

    /**
     * Merges the current view and field values into pendingChanges, then builds the request body
     * from it.
     */
    private fun saveProfile() {
        var signature: String? =
            findViewById<MediumBoldEditView>(R.id.tv_signature).text.toString().trim()
        var isSame = pendingChanges.optString("signature") == signature
        if (!isSame) {
            pendingChanges.put("signature", signature)
        }
        var nickName: String? = findViewById<MediumBoldEditView>(R.id.tv_nickname).text.toString().trim()
        isSame = pendingChanges.optString("nickName") == nickName
        if (!isSame) {
            pendingChanges.put("nickName", nickName)
        }
        // Avatar and sex use a null fallback because they may be absent. Putting null removes the
        // key, so a null value drops the field.
        if (pendingChanges.optString("avatar", null) != avatar) {
            pendingChanges.put("avatar", avatar)
        }
        if (pendingChanges.optString("sex", null) != sex) {
            pendingChanges.put("sex", sex)
        }
        isSame =
            pendingChanges.optString("birthday") == findViewById<MediumBoldTextView>(R.id.tv_birthday).text.toString().trim()
        if (!isSame) {
            pendingChanges.put(
                "birthday",
                findViewById<MediumBoldTextView>(R.id.tv_birthday).text.toString().trim()
            )
        }

        // A field is sent only if its string is non-empty, so a cleared signature or birthday is
        // left out rather than sent blank. For example, signature "" and nickname "pilot" give a
        // body with nickName but no signature.
        JsonObject().apply {
            if (pendingChanges.optString("signature").isNotEmpty()) addProperty(
                "signature",
                pendingChanges.optString("signature")
            )
            if (pendingChanges.optString("nickName").isNotEmpty()) addProperty(
                "nickName",
                pendingChanges.optString("nickName")
            )
            if (pendingChanges.optString("avatar").isNotEmpty()) addProperty(
                "avatar",
                pendingChanges.optString("avatar")
            )
            if (pendingChanges.optString("sex").isNotEmpty()) addProperty(
                "sex",
                pendingChanges.optString("sex")
            )
            if (pendingChanges.optString("birthday").isNotEmpty()) addProperty(
                "birthday",
                pendingChanges.optString("birthday")
            )
            // With nothing to send, the screen closes without a request.
            if (this.entrySet().isEmpty()) {
                finish()
                return
            }
            userViewModel.updateProfile(this)
                .subscribe(object : ResponseObserver<BaseResponse<UserInfo>>() {
                    override fun onNext(t: BaseResponse<UserInfo>) {
                        super.onNext(t)
                        // Only code 0 shows the toast and closes the screen. Other codes leave it
                        // open with the edits intact.
                        if (t.code == 0) {
                            showToast("保存成功")
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * Accepts either a server URL or a local file path. The default avatar drawable shows while
     * loading and when loading fails.
     */
    private fun loadAvatar(path: String) {
        Glide.with(this@UserInfoActivity)
            .load(path)
            .transform(
                RoundedTransformation()
            )
            .placeholder(R.drawable.icon_default_avatar)
            .error(R.drawable.icon_default_avatar)
            .into(findViewById<ImageView>(R.id.iv_avatar))
    }

    /**
     * On code 0 the response message becomes the new avatar value. It is used only when
     * saveProfile runs later, so saving before this response arrives sends the previous avatar.
     */
    private fun uploadImage(filePath: String) {
        imageViewModel.uploadImage(filePath)
            .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    super.onNext(t)
                    if (t.code != 0) {
                        return
                    }
                    avatar = t.message
                }
            })
    }
}
