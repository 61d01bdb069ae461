/*
 * Lists the user's aircraft, lets a row be deleted after confirmation, and opens the editor to add
 * a new one or view an existing one. loadList fetches the list into the adapter, deletes remove a
 * single row only after the server accepts, and a successful add reported back through
 * onActivityResult triggers a fresh loadList. The adapter and view model are shared between the
 * click callbacks, the dialog and the network observers.
 */
package com.meltelix.platform.flyControl.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.dialog.ConfirmDialog
import app.uav.UavAdapter
import app.uav.UavViewModel
import app.viewmodel.ViewModelKt.createViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.UavBean
import kotlinx.android.synthetic.main.activity_aircraft_list.*

class AircraftListActivity : BaseActivity(), OnItemChildClickListener {

    lateinit var mViewModel: UavViewModel
    lateinit var adapter: UavAdapter

    // Both branches read the row's UavBean by position: the delete button asks for confirmation,
    // and a tap on the row body opens the editor in view mode.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.tv_delete) {
            val item = adapter.getItem(position) as UavBean
            confirmDelete(item.id, position)
        }
        if (view.id == R.id.content_view) {
            val item = adapter.getItem(position) as UavBean
            // Started without a result request, so returning from the view-mode editor does not
            // reload the list.
            EditAircraftActivity.start(this, item)
        }

    }

    override fun getLayoutId() = R.layout.activity_aircraft_list

    override fun initView() {
        mViewModel = createViewModel(this, UavViewModel::class.java)
        loadList()
    }

    override fun initData() {
        title_bar.setOnRightActionClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Request code 100 is the one onActivityResult checks before reloading.
                startActivityForResult(Intent(this@AircraftListActivity, EditAircraftActivity::class.java), 100)
            }
        })
        recyclerview.setLayoutManager(LinearLayoutManager(this))
        adapter = UavAdapter()
        val emptyView = layoutInflater.inflate(R.layout.view_aircraft_empty, recyclerview, false)
        adapter.setEmptyView(emptyView)
        adapter.setOnItemChildClickListener(this)
        recyclerview.setAdapter(adapter)

    }

    fun confirmDelete(id: String, position: Int) {
        // The row is removed only when the delete reply has code 0, so a failed delete leaves the
        // list unchanged; the stored position is the row's index when the dialog opened.
        ConfirmDialog.Companion.showWithDefaults(ConfirmDialog.Companion, this,
                "你确定删除这架无人机吗？",
                { mViewModel.deleteUav(id).subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                    override fun onNext(res: BaseResponse<Any>) {
                        super.onNext(res)
                        if (res.code == 0) {
                            adapter.removeAt(position)
                        }
                    }
                })
                },
                null,
                R.mipmap.dialog_03, null, null, 96, null)
    }

    fun loadList() {
        val request = mViewModel.fetchUavs(true)
        // The !! throws if fetchUavs returns null; otherwise the whole list replaces the adapter's
        // data, and an empty list shows view_aircraft_empty.
        request!!.subscribe(object : ResponseObserver<List<UavBean>>() {
            override fun onNext(list: List<UavBean>) {
                adapter.setList(list)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK is set by EditAircraftActivity only after a successful add, so a cancelled or
        // failed add does not refetch.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadList()
        }

    }
}
