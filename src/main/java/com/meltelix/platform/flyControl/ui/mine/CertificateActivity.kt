/*
 * Loads the pilot record for the current user and shows the name, a masked id card number, the
 * license number and the company. Only the first record of the response is used, and nothing is
 * shown when the data or records are null or empty.
 */
package com.meltelix.platform.flyControl.ui.mine

import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.face.FaceViewModel
import app.viewmodel.ViewModelKt.createViewModel
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.model.entity.UavPilotResult
import kotlinx.android.synthetic.main.activity_certificate.*

class CertificateActivity : BaseActivity() {

    lateinit var mViewModel: FaceViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_certificate
    }

    override fun initView() {
        mViewModel = createViewModel(this, FaceViewModel::class.java)
    }

    override fun initData() {
        mViewModel.fetchPilotInfo().subscribe(object : ResponseObserver<BaseResponse<UavPilotResult>>() {
            override fun onNext(res: BaseResponse<UavPilotResult>) {
                super.onNext(res)
                val records = res.data?.records
                // A reply without data or with an empty record list leaves every field as laid
                // out.
                if (records != null && !records.isEmpty()) {
                    val pilot = records.get(0)
                    tv_name.setText(pilot.realName)
                    val idCardNo = pilot.idCardNo
                    // Keeps the first six and last two characters, so "110101199001011234" shows
                    // as "110101****34"; the number needs at least six characters or substring
                    // throws.
                    tv_id.setText(idCardNo.substring(0, 6) + "****" +
                            idCardNo.substring(idCardNo.length - 2, idCardNo.length))
                    tv_approval_certificate.setText(pilot.uavLicenseNumber)
                    tv_company.setText(pilot.company)
                }
            }
        })

    }
}
