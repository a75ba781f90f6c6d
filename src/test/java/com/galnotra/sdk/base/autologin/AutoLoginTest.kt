/*
 * Exercises the auto-login store and its dialog and icon helpers. Before each test the store's two
 * collections are cleared by reflection; tests then write users through put and read them newest
 * first through uids. The tests cover the ten-entry cap and reordering, reloading from a fresh
 * copy of the class, refreshing the token and name, the per-user disable switch, and the older
 * account kept in a database and preferences. They also cover the answers the picker dialog sends
 * to its listener.
 */
package com.galnotra.sdk.base.autologin

import android.content.DialogInterface.*
import android.view.ViewGroup
import android.widget.*
import com.galnotra.sdk.R
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.database.AccountSQLiteHelper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType.*
import com.galnotra.sdk.testing.SdkTestBase
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper

class AutoLoginTest : SdkTestBase() {
  /**
   * u is the singleton object itself, so whatever one test stores stays in it unless reset clears
   * it.
   */
  private val u = AutoLoginUtil

  // the object outlives tests
  @Before
  fun reset() = listOf("autoLoginUsers", "autoLoginUsersByAppId").forEach {
    // Reads each private collection by its field name through reflection; if either field is
    // renamed, getDeclaredField throws and every test fails in setup.
    val v = u.javaClass.getDeclaredField(it).apply { isAccessible = true }.get(u)
    // Any field that is not a map is cast to a mutable set, so any third kind of collection fails
    // the cast.
    if (v is MutableMap<*, *>) v.clear() else (v as MutableSet<*>).clear()
  }

  /**
   * The defaults give token "t", no name and one fixed login type, so most tests vary only the
   * uid.
   */
  private fun put(uid: Long, token: String? = "t", name: String? = null) = u.putAutoLoginUser(AutoLoginUser(uid, token, name, TYPE_QQ_LOGIN))

  /**
   * getReversedAutoLoginUsers lists the newest first, so the first uid is normally the user put
   * last.
   */
  private fun uids() = u.getReversedAutoLoginUsers().map { it.appUid }

  @Test
  fun keepsTenNewestFirst() {
    // Eleven puts leave ten entries because uid 1, the oldest, is dropped. Putting 3 again moves
    // it to the front instead of adding a duplicate, which gives 3, 11, 10 … 4, 2.
    for (i in 1L..11) put(i)
    put(3)
    assertEquals(listOf(3L, 11, 10, 9, 8, 7, 6, 5, 4, 2), uids())
    // After this put, uid 2, the oldest, is gone. getLastAutoLoginUser reports 12, yet the
    // reversed list below has nine uids without 12, so the two reads differ for a user built with
    // the constructor defaults.
    u.putAutoLoginUser(AutoLoginUser(12, "t"))
    assertEquals(12L, u.getLastAutoLoginUser()?.appUid)
    assertEquals(listOf(3L, 11, 10, 9, 8, 7, 6, 5, 4), uids())
  }

  @Test
  fun savedUsersSurviveReload() {
    put(1, "a", "Ann")
    put(2, "b")
    val cn = u.javaClass.name
    // Defines a second copy of the util class, and any class whose name starts with it, from the
    // class bytes in a child loader. The copy starts with empty fields and can only return users
    // by reading back what the first copy saved.
    val c = object : ClassLoader(u.javaClass.classLoader) {
      override fun loadClass(n: String, r: Boolean): Class<*> = if (!n.startsWith(cn)) super.loadClass(n, r)
      else findLoadedClass(n) ?: parent.getResourceAsStream(n.replace('.', '/') + ".class")!!.readBytes()
        .let { defineClass(n, it, 0, it.size) }
    }.loadClass(cn)
    // The copy is a separate Class, so it is reached by reflection through the Kotlin object's
    // static INSTANCE field.
    val got = c.getMethod("getReversedAutoLoginUsers").invoke(c.getField("INSTANCE").get(null)) as List<*>
    // Both users return newest first, with token, null name and login type intact.
    assertEquals(listOf("2 b null TYPE_QQ_LOGIN", "1 a Ann TYPE_QQ_LOGIN"),
      got.map { (it as AutoLoginUser).run { "$appUid $appToken $name $loginType" } })
  }

  @Test
  fun refreshKeepsOneEntry() {
    put(1)
    put(2)
    // Refreshing uid 1's token must not add a second entry for uid 1.
    u.refreshAutoLoginUserToken(1, "c")
    // The name refresh takes no uid. The final check expects the later name on uid 1 and no trace
    // of this blank one.
    u.refreshAutoLoginUserName(" ")
    u.refreshAutoLoginUserName("Ann")
    // Deletion matches on uid alone, because the user passed has no token or name.
    u.deleteAutoLoginUser(AutoLoginUser(2))
    assertEquals(listOf(1L), uids())
    assertEquals("c Ann", u.getAutoLoginUser(1)!!.run { "$appToken $name" })
  }

  @Test
  fun autoLoginSwitch() {
    // After reset, auto-login is enabled by default.
    assertTrue(u.autoLoginEnabled())
    UserManager.getInstance().currentUser = User(5)
    // Disabling auto-login for a user other than the current one (uid 5) leaves it on; only
    // disabling the current user turns it off.
    u.disableAutoLoginByUser(User(6))
    assertTrue(u.autoLoginEnabled())
    u.disableAutoLoginByUser(User(5))
    assertFalse(u.autoLoginEnabled())
  }

  @Test
  fun legacyAccount() {
    val db = AccountSQLiteHelper.getInstance(activity)
    // Writes a row directly into the accounts table with a uid and token, which is where the older
    // storage keeps accounts.
    db.writableDatabase.execSQL("INSERT INTO accounts VALUES (?, ?)", arrayOf(7, "old"))
    // The old account is found only when this preference names its uid; together the two writes
    // make getOldAutoLoginUser return User(7, "old").
    activity.getSharedPreferences("lilith_sdk_last_account", 0).edit().putLong("last_login_ID", 7).commit()
    assertEquals(User(7, "old"), u.getOldAutoLoginUser())
    // Deleting the old account removes both the lookup result and the database row.
    u.deleteOldAutoLoginUser(7)
    assertNull(u.getOldAutoLoginUser())
    assertNull(db.queryAccountByAppUID(7))
  }

  @Test
  fun pickerHandsOnChoice() {
    val got = mutableListOf<Any>()
    // Records each listener outcome in order: a uid on success, or "fail" or "login".
    val l = object : AutoLoginUtil.onAutoLoginResultListener {
      override fun onSuccess(autoLoginUser: AutoLoginUser) { got += autoLoginUser.appUid }
      override fun onFail() { got += "fail" }
      override fun shouldLogin() { got += "login" }
    }
    // Returns the dialog, or null when none is built.
    fun dlg() = AutoLoginUI.showAutoLoginDialog(activity, "T", true, l)
    // Clicks a row and then the given button, runs queued main-thread work, and returns the text
    // of each row's second child, which is its label.
    fun pick(button: Int, row: Int = 0): List<Any> {
      assertNotNull(dlg())
      val lv = getLatestAlertDialog().listView
      lv.performItemClick(lv, row, 0)
      getLatestAlertDialog().getButton(button).performClick()
      idleMainLooper()
      return List(lv.count) { ((lv.adapter.getView(it, null, lv) as ViewGroup).getChildAt(1) as TextView).text }
    }
    put(1)
    // With a single saved user no dialog is built and onFail runs, which gives the first "fail" in
    // got.
    assertNull(dlg())
    // A second user with a name and another login type makes two rows; it is the newest, so it is
    // row 0.
    u.putAutoLoginUser(AutoLoginUser(2, "b", "Bob", TYPE_QUICK_LOGIN))
    // Row 1 is uid 1, which has no name and so shows its type's default label; confirming it sends
    // uid 1 to onSuccess.
    assertEquals("[Bob, QQ player]", "" + pick(BUTTON_POSITIVE, 1))
    // The negative button calls shouldLogin.
    pick(BUTTON_NEGATIVE)
    // Uid 3 has a null token and becomes row 0; confirming it calls shouldLogin instead of
    // onSuccess.
    put(3, null)
    pick(BUTTON_POSITIVE)
    assertEquals(listOf("fail", 1L, "login", "login"), got)
  }

  @Test
  fun iconAndNameByType() {
    val iv = ImageView(activity)
    val tv = TextView(activity)
    fun check(user: AutoLoginUser, name: String, icon: Int) {
      AutoLoginUI.refreshAutoLoginIconAndName(activity, iv, tv, user)
      assertEquals(name, tv.text.toString())
      // Compares constantState, so the check passes even when the view holds a different Drawable
      // instance loaded from the same resource.
      assertSame(activity.getDrawable(icon)!!.constantState, iv.drawable.constantState)
    }
    // A blank name falls back to the label of the login type.
    check(AutoLoginUser(1, "t", " ", TYPE_QQ_LOGIN), "QQ player", R.drawable.lilith_sdk_auto_login_qq)
    // With the constructor defaults, the unknown icon and a generic label are shown.
    check(AutoLoginUser(1), "玩家", R.drawable.lilith_sdk_auto_login_unknown)
  }
}
