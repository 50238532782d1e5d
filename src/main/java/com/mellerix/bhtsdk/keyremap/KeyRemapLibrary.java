/*
 * Wraps one KeyRemapInvoker behind a checking facade: createKeyRemap builds the invoker once,
 * setRemapKey, setRemapShortcut and getRemapKey check their button code against KeyCode (and
 * setRemapKey its key name against ScanCode) before delegating, and disposeKeyRemap releases it.
 * The invoker field is the only state these methods share, so createKeyRemap must run before any
 * remap call. Until then, or after disposal, the setters return false and getRemapKey returns an
 * empty string. A code that fails the check gets the same result rather than an exception.
 */
package com.mellerix.bhtsdk.keyremap;

import android.content.Context;

/**
 * BHTのキーリマップを制御するためのクラス
 */
public class KeyRemapLibrary {

	/* キーリマップ制御用クラス */
	private KeyRemapInvoker mKeyRemapInvoker = null;

	/*--------------------------------------------------------------
	 * キーリマップ起動パラメータ定数
	 *--------------------------------------------------------------*/
	public enum KeyCode {
		/**
		 * These eight values are the only p_index values the public methods accept; each method
		 * finds a match by scanning values() in order.
		 */
		KEY_CODE_M1(284),                      // M1ボタン
		KEY_CODE_M2(285),                      // M2ボタン
		KEY_CODE_M3(286),                      // M3ボタン
		KEY_CODE_M4(287),                      // M4ボタン
		KEY_CODE_LT(288),                      // LTボタン
		KEY_CODE_RT(289),                      // RTボタン
		KEY_CODE_CT(290),                      // CTボタン
		KEY_CODE_GT(291);                      // GTボタン

		private final int code_value;

		private KeyCode(final int code_value){
			this.code_value = code_value;
		}

		/**
		 * Read by the check loops in setRemapKey, setRemapShortcut and getRemapKey, which compare
		 * p_index with it.
		 */
		public int getValue(){
			return code_value;
		}
	}

	/**
	 * Each constant's text is the exact string setRemapKey accepts as key_code; matching uses
	 * equals, so it is case-sensitive: "a" is rejected while "A" matches SCAN_CODE_A.
	 */
	public enum ScanCode{
		/**
		 * setRemapKey never passes this text to setRemap; it turns it into a clearRemap call for
		 * the button instead.
		 */
		SCAN_CODE_NONE("NONE"),                // スキャンキーなし
		SCAN_CODE_SOFT_LEFT("SOFT_LEFT"),
		SCAN_CODE_SOFT_RIGHT("SOFT_RIGHT"),
		SCAN_CODE_HOME("HOME"),
		SCAN_CODE_BACK("BACK"),
		SCAN_CODE_CALL("CALL"),
		SCAN_CODE_ENDCALL("ENDCALL"),
		SCAN_CODE_0("0"),
		SCAN_CODE_1("1"),
		SCAN_CODE_2("2"),
		SCAN_CODE_3("3"),
		SCAN_CODE_4("4"),
		SCAN_CODE_5("5"),
		SCAN_CODE_6("6"),
		SCAN_CODE_7("7"),
		SCAN_CODE_8("8"),
		SCAN_CODE_9("9"),
		SCAN_CODE_STAR("STAR"),
		SCAN_CODE_POUND("POUND"),
		SCAN_CODE_DPAD_UP("DPAD_UP"),
		SCAN_CODE_DPAD_DOWN("DPAD_DOWN"),
		SCAN_CODE_DPAD_LEFT("DPAD_LEFT"),
		SCAN_CODE_DPAD_RIGHT("DPAD_RIGHT"),
		SCAN_CODE_DPAD_CENTER("DPAD_CENTER"),
		SCAN_CODE_VOLUME_UP("VOLUME_UP"),
		SCAN_CODE_VOLUME_DOWN("VOLUME_DOWN"),
		SCAN_CODE_POWER("POWER"),
		SCAN_CODE_CAMERA("CAMERA"),
		SCAN_CODE_CLEAR("CLEAR"),
		SCAN_CODE_A("A"),
		SCAN_CODE_B("B"),
		SCAN_CODE_C("C"),
		SCAN_CODE_D("D"),
		SCAN_CODE_E("E"),
		SCAN_CODE_F("F"),
		SCAN_CODE_G("G"),
		SCAN_CODE_H("H"),
		SCAN_CODE_I("I"),
		SCAN_CODE_J("J"),
		SCAN_CODE_K("K"),
		SCAN_CODE_L("L"),
		SCAN_CODE_M("M"),
		SCAN_CODE_N("N"),
		SCAN_CODE_O("O"),
		SCAN_CODE_P("P"),
		SCAN_CODE_Q("Q"),
		SCAN_CODE_R("R"),
		SCAN_CODE_S("S"),
		SCAN_CODE_T("T"),
		SCAN_CODE_U("U"),
		SCAN_CODE_V("V"),
		SCAN_CODE_W("W"),
		SCAN_CODE_X("X"),
		SCAN_CODE_Y("Y"),
		SCAN_CODE_Z("Z"),
		SCAN_CODE_COMMA("COMMA"),
		SCAN_CODE_PERIOD("PERIOD"),
		SCAN_CODE_ALT_LEFT("ALT_LEFT"),
		SCAN_CODE_ALT_RIGHT("ALT_RIGHT"),
		SCAN_CODE_SHIFT_LEFT("SHIFT_LEFT"),
		SCAN_CODE_SHIFT_RIGHT("SHIFT_RIGHT"),
		SCAN_CODE_TAB("TAB"),
		SCAN_CODE_SPACE("SPACE"),
		SCAN_CODE_EXPLORER("EXPLORER"),
		SCAN_CODE_ENVELOPE("ENVELOPE"),
		SCAN_CODE_ENTER("ENTER"),
		SCAN_CODE_DEL("DEL"),
		SCAN_CODE_GRAVE("GRAVE"),
		SCAN_CODE_MINUS("MINUS"),
		SCAN_CODE_EQUALS("EQUALS"),
		SCAN_CODE_LEFT_BRACKET("LEFT_BRACKET"),
		SCAN_CODE_RIGHT_BRACKET("RIGHT_BRACKET"),
		SCAN_CODE_BACKSLASH("BACKSLASH"),
		SCAN_CODE_SEMICOLON("SEMICOLON"),
		SCAN_CODE_APOSTROPHE("APOSTROPHE"),
		SCAN_CODE_SLASH("SLASH"),
		SCAN_CODE_AT("AT"),
		SCAN_CODE_NUM("NUM"),
		SCAN_CODE_HEADSETHOOK("HEADSETHOOK"),
		SCAN_CODE_FOCUS("FOCUS"),
		SCAN_CODE_PLUS("PLUS"),
		SCAN_CODE_MENU("MENU"),
		SCAN_CODE_NOTIFICATION("NOTIFICATION"),
		SCAN_CODE_SEARCH("SEARCH"),
		SCAN_CODE_MEDIA_PLAY_PAUSE("MEDIA_PLAY_PAUSE"),
		SCAN_CODE_MEDIA_STOP("MEDIA_STOP"),
		SCAN_CODE_MEDIA_NEXT("MEDIA_NEXT"),
		SCAN_CODE_MEDIA_PREVIOUS("MEDIA_PREVIOUS"),
		SCAN_CODE_MEDIA_REWIND("MEDIA_REWIND"),
		SCAN_CODE_MEDIA_FAST_FORWARD("MEDIA_FAST_FORWARD"),
		SCAN_CODE_MUTE("MUTE"),
		SCAN_CODE_PAGE_UP("PAGE_UP"),
		SCAN_CODE_PAGE_DOWN("PAGE_DOWN"),
		SCAN_CODE_PICTSYMBOLS("PICTSYMBOLS"),
		SCAN_CODE_SWITCH_CHARSET("SWITCH_CHARSET"),
		SCAN_CODE_BUTTON_L1("BUTTON_L1"),
		SCAN_CODE_BUTTON_R1("BUTTON_R1"),
		SCAN_CODE_BUTTON_L2("BUTTON_L2"),
		SCAN_CODE_BUTTON_R2("BUTTON_R2"),
		SCAN_CODE_ESCAPE("ESCAPE"),
		SCAN_CODE_CTRL_LEFT("CTRL_LEFT"),
		SCAN_CODE_CTRL_RIGHT("CTRL_RIGHT"),
		SCAN_CODE_SYSRQ("SYSRQ"),
		SCAN_CODE_BREAK("BREAK"),
		SCAN_CODE_MOVE_HOME("MOVE_HOME"),
		SCAN_CODE_INSERT("INSERT"),
		SCAN_CODE_FORWARD("FORWARD"),
		SCAN_CODE_MEDIA_PLAY("MEDIA_PLAY"),
		SCAN_CODE_MEDIA_PAUSE("MEDIA_PAUSE"),
		SCAN_CODE_MEDIA_CLOSE("MEDIA_CLOSE"),
		SCAN_CODE_MEDIA_EJECT("MEDIA_EJECT"),
		SCAN_CODE_MEDIA_RECORD("MEDIA_RECORD"),
		SCAN_CODE_F1("F1"),
		SCAN_CODE_F2("F2"),
		SCAN_CODE_F3("F3"),
		SCAN_CODE_F4("F4"),
		SCAN_CODE_F5("F5"),
		SCAN_CODE_F6("F6"),
		SCAN_CODE_F7("F7"),
		SCAN_CODE_F8("F8"),
		SCAN_CODE_F9("F9"),
		SCAN_CODE_F10("F10"),
		SCAN_CODE_F11("F11"),
		SCAN_CODE_F12("F12"),
		SCAN_CODE_VOLUME_MUTE("VOLUME_MUTE"),
		SCAN_CODE_INFO("INFO"),
		SCAN_CODE_CHANNEL_UP("CHANNEL_UP"),
		SCAN_CODE_CHANNEL_DOWN("CHANNEL_DOWN"),
		SCAN_CODE_ZOOM_IN("ZOOM_IN"),
		SCAN_CODE_ZOOM_OUT("ZOOM_OUT"),
		SCAN_CODE_TV("TV"),
		SCAN_CODE_WINDOW("WINDOW"),
		SCAN_CODE_GUIDE("GUIDE"),
		SCAN_CODE_DVR("DVR"),
		SCAN_CODE_BOOKMARK("BOOKMARK"),
		SCAN_CODE_CAPTIONS("CAPTIONS"),
		SCAN_CODE_SETTINGS("SETTINGS"),
		SCAN_CODE_TV_POWER("TV_POWER"),
		SCAN_CODE_TV_INPUT("TV_INPUT"),
		SCAN_CODE_STB_POWER("STB_POWER"),
		SCAN_CODE_STB_INPUT("STB_INPUT"),
		SCAN_CODE_AVR_POWER("AVR_POWER"),
		SCAN_CODE_AVR_INPUT("AVR_INPUT"),
		SCAN_CODE_PROG_RED("PROG_RED"),
		SCAN_CODE_PROG_GREEN("PROG_GREEN"),
		SCAN_CODE_PROG_YELLOW("PROG_YELLOW"),
		SCAN_CODE_PROG_BLUE("PROG_BLUE"),
		SCAN_CODE_APP_SWITCH("APP_SWITCH"),
		SCAN_CODE_LANGUAGE_SWITCH("LANGUAGE_SWITCH"),
		SCAN_CODE_MANNER_MODE("MANNER_MODE"),
		SCAN_CODE_3D_MODE("3D_MODE"),
		SCAN_CODE_CONTACTS("CONTACTS"),
		SCAN_CODE_CALENDAR("CALENDAR"),
		SCAN_CODE_MUSIC("MUSIC"),
		SCAN_CODE_ZENKAKU_HANKAKU("ZENKAKU_HANKAKU"),
		SCAN_CODE_EISU("EISU"),
		SCAN_CODE_MUHENKAN("MUHENKAN"),
		SCAN_CODE_HENKAN("HENKAN"),
		SCAN_CODE_KATAKANA_HIRAGANA("KATAKANA_HIRAGANA"),
		SCAN_CODE_YEN("YEN"),
		SCAN_CODE_RO("RO"),
		SCAN_CODE_KANA("KANA"),
		SCAN_CODE_ASSIST("ASSIST"),
		SCAN_CODE_BRIGHTNESS_UP("BRIGHTNESS_UP"),
		SCAN_CODE_BRIGHTNESS_DOWN("BRIGHTNESS_DOWN"),
		SCAN_CODE_TRIGGER_ALL("TRIGGER_ALL"),
		SCAN_CODE_TRIGGER_BARCODE("TRIGGER_BARCODE"),
		SCAN_CODE_TRIGGER_RFID("TRIGGER_RFID");

		private final String code_text;

		private ScanCode(final String code_text){
			this.code_text = code_text;
		}

		/**
		 * Used by setRemapKey both for the membership check and for spotting SCAN_CODE_NONE.
		 */
		public String getString(){
			return code_text;
		}
	}

	/**
	 * キーリマップを生成する
	 * @param context コンテキスト
	 * @param listener キーリマップインスタンス生成のコールバック受信ハンドラ
	 */
	public void createKeyRemap(Context context , KeyRemapListener listener){
		// A second call while an invoker exists is ignored along with its context and listener, so
		// switching listeners needs disposeKeyRemap first.
		if(mKeyRemapInvoker == null){
			mKeyRemapInvoker = new KeyRemapInvoker(context, listener);
		}
	}

	/**
	 * キーリマップを破棄する
	 */
	public void disposeKeyRemap(){
		if(mKeyRemapInvoker != null){
			// The reference is dropped only after dispose, and nulling it lets createKeyRemap
			// build a fresh invoker and makes a repeated dispose a no-op.
			mKeyRemapInvoker.dispose();
			mKeyRemapInvoker = null;
		}
	}

	/**
	 * キーリマップを設定する
	 * @param p_index	キーリマップ定義コード
	 * @param key_code	キーリマップ設定キーコード
	 */
	public boolean setRemapKey(int p_index , String key_code){
		// Stays false on every rejection path, so the caller cannot tell a bad argument from a
		// missing invoker or a false result from the invoker.
		boolean ret = false;

		/* パラメータチェック */
		boolean checkPara = false;
		// The button code is checked first; when it fails, key_code is never read, so even a null
		// key_code just yields false.
		for(KeyCode kc : KeyCode.values()){
			if(p_index == kc.getValue()){
				checkPara = true;
				break;
			}
		}

		if(checkPara == true){
			// The flag is reused for the second check, so it must be reset here or a valid button
			// would let any key name through.
			checkPara = false;
			for(ScanCode sc : ScanCode.values()){
				// key_code must not be null once the button code is valid, since equals is called
				// on it.
				if(key_code.equals(sc.getString())){
					checkPara = true;
					break;
				}
			}

			// Example: (284, "A") calls setRemap(284, "A"); (284, "NONE") calls clearRemap(284);
			// (300, "A") returns false without touching the invoker.
			if(checkPara == true && mKeyRemapInvoker != null){
				if(key_code.equals(ScanCode.SCAN_CODE_NONE.getString()) == true){
					ret = mKeyRemapInvoker.clearRemap(p_index);
				}
				else{
					ret = mKeyRemapInvoker.setRemap(p_index, key_code);
				}
			}
		}

		return ret;
	}

	/**
	 * ショートカットキーを設定する
	 * @param p_index	キーリマップ定義コード
	 * @param shortcut_uri	ショートカットURI
	 */
	public boolean setRemapShortcut(int p_index , String shortcut_uri ){
		boolean ret = false;

		/* パラメータチェック */
		boolean checkPara = false;
		for(KeyCode kc : KeyCode.values()){
			if(p_index == kc.getValue()){
				checkPara = true;
				break;
			}
		}

		// The && short-circuit means shortcut_uri is read only for a valid button; an empty URI is
		// rejected, and a null one throws from equals.
		if( checkPara == true && shortcut_uri.equals("") == false ){
			if( mKeyRemapInvoker != null ){
				// Beyond being non-empty, the URI is handed over as given, with no format check
				// here.
				ret = mKeyRemapInvoker.setRemapShortcut(p_index, shortcut_uri);
			}
		}

		return ret;
	}

	/**
	 * キーリマップを取得する
	 * @param p_index キーリマップ定義コード
	 * @return キーリマップ設定キーコード
	 */
	public String getRemapKey(int p_index){
		// Returned unchanged when the button code is not one of KeyCode's values or no invoker
		// exists.
		String strRet = "";

		/* パラメータチェック */
		boolean checkPara = false;
		for(KeyCode kc : KeyCode.values()){
			if(p_index == kc.getValue()){
				checkPara = true;
				break;
			}
		}

		if(checkPara == true && mKeyRemapInvoker != null){
			// The invoker's answer is returned as is, without checking it against ScanCode.
			strRet = mKeyRemapInvoker.getRemap(p_index);
		}

		return strRet;
	}

	/**
	 * キーリマップインスタンス生成のコールバックインターフェース
	 */
	public interface KeyRemapListener{
		/**
		 * キーリマップインスタンス生成完了の通知
		 */
		public void onKeyRemapCreated();
	}

}
