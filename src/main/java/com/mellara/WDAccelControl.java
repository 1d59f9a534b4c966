/*
 * Classifies a sword gesture from circular X, Y and Z accelerometer buffers that are filled at
 * historyPos. PastAction does work only when historyPos has moved since its last call. It scans
 * the newest READ_LENGTH + 1 samples from oldest to newest for crossings of a rest level and
 * measures each crossing with significantSlope. The size of the swing picks LARGE_SLASH or
 * SMALL_SLASH; otherwise the newest sample picks FOCUS or BLOCK. HistoryIndex turns "samples back
 * from newest" into a buffer slot, and Init must run first because it allocates the buffers.
 */
package com.mellara;

public class WDAccelControl {

	// ====================== CUSTOMIZABLE VARIABLES ========================
	
	// Options for sword synchronization
	// This is how hard something has to hit fairly artificially.
	public static final float SLASH_THRESHOLD = 17.09925f;
		
	// How long and loose to be during the action history
	public static final int HISTORY_COUNT = 200;

	// How many accelerometer reads for histories
	public static final int READ_LENGTH = 20;
	
	// ====================== DEBUG VARIABLES ========================
	public static float[] Xhistory, Yhistory, Zhistory;
	/**
	 * historyPos is the next write slot, lastRead is the position PastAction last analysed, and
	 * skipTo shrinks the scan window so that samples already counted as a slash are not scanned
	 * again.
	 */
	public static int historyPos = 0, historyCollected = 0,
	  lastRead = 0, skipTo = 0;

	public static boolean pauseData;
	
	// ====================================================================
	
	// ====================== INTERNAL VARIABLES ==========================
	public static final float ZNEAR_ZERO = 0.0f;
	public static final float XNEAR_ZERO = 0.48855f;
	public static final float ERROR_THRESHOLD = 1.5f;
	public static final float GRAVITY = 9.771f;
	public static final float PRECISE_GRAVITY = 9.806f;
	public static final float BIG_SLASH_THRESHOLD = 34.1985f;
	public static final float IMPALE_THRESHOLD = 19.542f;
	public static final int SLOPE_SEARCH = 15;
	public static final float SLOPE_THRESHOLD = SLASH_THRESHOLD;
	public static final float PEAK_THRESHOLD = 0.48855f;

	
	public static WandDuelActivity mainGame;
	
	public static final class SWORD_ACTION {
		public static final byte SMALL_SLASH = 30, LARGE_SLASH = 31, BLOCK = 32, FOCUS = 33, IMPALE = 34,
			POOR_FOCUS = 35, NOTHING_NEW = 36;
	}
	
	/**
	 * Returns an empty string for FOCUS, POOR_FOCUS, NOTHING_NEW and any other code.
	 */
	public static String getMoveName(int gestID) {
		String _retVal = "";
		switch(gestID) {
			case SWORD_ACTION.SMALL_SLASH: _retVal = "SLASH"; break;
			case SWORD_ACTION.LARGE_SLASH: _retVal = "BIG SWING"; break;
			case SWORD_ACTION.BLOCK: _retVal = "BLOCK"; break;
			case SWORD_ACTION.IMPALE: _retVal = "IMPALE"; break;
			default: break; // keep default
		}
		return _retVal;
	}
	
	public static byte PastAction() {
		if (lastRead != historyPos) {
			lastRead = historyPos;
			// skipTo shrinks by one per call that sees new data, so the window grows back as the
			// used samples age.
			if (skipTo > 0) skipTo--;
			
			float _testZ, _prevY = -999, _prevX = -999, _YY = 0, _testY = 0, _testX = 0;
			float _prevZ = -999, _ZZ = 0;
			// With skipTo 0 this scans offsets 20 down to 0, so 21 samples, oldest first.
			for (int i=READ_LENGTH - skipTo;i>=0;i--) {
				int pindex = HistoryIndex(i);
				_YY = Yhistory[pindex];
				_ZZ = Zhistory[pindex];
				float _XX = Xhistory[pindex];
				// The -999 start values skip the first sample, which has no predecessor to form a
				// crossing with.
				if (_prevY > -500) {
					_testX = _testY = _testZ = 0;
					// Y is tested against GRAVITY, while X and Z are tested against ZNEAR_ZERO.
					// Direction -1 marks a falling crossing and +1 a rising one.
					if (_prevY > GRAVITY && _YY <= GRAVITY) _testY = significantSlope(Yhistory, GRAVITY, i, -1);
					if (_prevY <= GRAVITY && _YY > GRAVITY) _testY = significantSlope(Yhistory, GRAVITY, i, 1);
					if (_prevZ > ZNEAR_ZERO && _ZZ <= ZNEAR_ZERO) _testZ = significantSlope(Zhistory, ZNEAR_ZERO, i, -1);
					if (_prevZ <= ZNEAR_ZERO && _ZZ > ZNEAR_ZERO) _testZ = significantSlope(Zhistory, ZNEAR_ZERO, i, 1);
					if (_prevX > ZNEAR_ZERO && _XX <= ZNEAR_ZERO) _testX = significantSlope(Xhistory, ZNEAR_ZERO, i, -1);
					if (_prevX <= ZNEAR_ZERO && _XX > ZNEAR_ZERO) _testX = significantSlope(Xhistory, ZNEAR_ZERO, i, 1);
					
					// Impale detection is currently disabled
					if (_testY >= IMPALE_THRESHOLD && Deviates(_XX, ZNEAR_ZERO, 3.4198499f) && _testX < IMPALE_THRESHOLD) {
					}
					// The large threshold is checked first so that a big swing is not reported as
					// a small slash.
					if (_testX >= BIG_SLASH_THRESHOLD || _testY >= BIG_SLASH_THRESHOLD || _testZ >= BIG_SLASH_THRESHOLD) {
						// Example: a slash at i=5 sets skipTo to 15. If one sample then arrives,
						// the next call lowers it to 14 and starts at i=6, the same sample, which
						// then serves only as a predecessor, so the crossing is not counted twice.
						skipTo = READ_LENGTH - i;
						return SWORD_ACTION.LARGE_SLASH;
					} else if (_testX >= SLASH_THRESHOLD || _testY >= SLASH_THRESHOLD || _testZ >= SLASH_THRESHOLD) {
						skipTo = READ_LENGTH - i;
						return SWORD_ACTION.SMALL_SLASH;
					}
				}
				_prevY = _YY;
				_prevZ = _ZZ;
				_prevX = _XX;
			}
			// After the loop, _YY and _ZZ hold the newest sample (i=0). Y or Z outside ±1.9542
			// gives FOCUS; otherwise the result is BLOCK.
			if (Deviates(_YY, ZNEAR_ZERO, PEAK_THRESHOLD * 4f) || Deviates(_ZZ, ZNEAR_ZERO, PEAK_THRESHOLD * 4f))
				return SWORD_ACTION.FOCUS;
			return SWORD_ACTION.BLOCK;
		}
		// Returned when no new sample has arrived since the last call.
		return SWORD_ACTION.NOTHING_NEW;
	}
	
	/**
	 * The first loop walks from the crossing in _direction and tracks the minimum, stopping once a
	 * sample rises more than PEAK_THRESHOLD above it. The second loop walks the other way and
	 * tracks the maximum in the same manner. For a falling crossing, -1 walks toward newer
	 * samples, which lie below the level.
	 */
	public static float significantSlope(float[] _history, float _normal, int _offset, int _direction) {
		float _testVal = _normal, _lowVal = _normal, _highVal = _normal;
		int k = _offset;
		
		//search for slopes
		for (int j=1;j<SLOPE_SEARCH;j++) {
			k = _offset + (j * _direction);
			if (k < 0 || k > HISTORY_COUNT) break;
			int pindex = HistoryIndex(k);
			_testVal = _history[pindex];
			if (_testVal < _lowVal) _lowVal = _testVal;
			else if (_testVal - PEAK_THRESHOLD > _lowVal) break;
		} // if function gets here, and it's still going up, slope is significant

		
		//search for peaks
		for (int j=1;j<SLOPE_SEARCH;j++) {
			k = _offset + (j * -_direction);
			if (k < 0 || k > HISTORY_COUNT) break;
			int pindex = HistoryIndex(k);
			_testVal = _history[pindex];
			if (_testVal > _highVal) _highVal = _testVal;
			else if (_testVal + PEAK_THRESHOLD < _highVal) break;
		} // if function made it this far, peak is significant
		
		// Both extremes must reach 6.8397 beyond _normal. Example: normal 0, low -10, high 12
		// returns 22, which is a small slash because it is at least 17.09925 and below 34.1985.
		if (_highVal < _normal + 6.8397f) return 0;
		if (_lowVal > _normal - 6.8397f) return 0;
		return _highVal - _lowVal;
	}
	
	/**
	 * True outside the open interval (_unimportant - _error, _unimportant + _error); a value
	 * exactly on the edge counts as deviating.
	 */
	public static boolean Deviates(float _read, float _unimportant, float _error) {
		if (_read > _unimportant - _error && _read < _unimportant + _error) return false;
		return true;
	}
	
	public static void Init() {
		Xhistory = new float[HISTORY_COUNT];
		Yhistory = new float[HISTORY_COUNT];
		Zhistory = new float[HISTORY_COUNT];
		ClearHistory();
		pauseData = true;
	}
		
	public static void ClearHistory() {
		for (int i=0;i<HISTORY_COUNT;i++) {
			// -99 marks a slot that holds no reading.
			Xhistory[i] = -99;
			Yhistory[i] = -99;
			Zhistory[i] = -99;
		}
		historyPos = 0;
		historyCollected = 0;
	}
		
	public static int HistoryIndex(int offset) {
		// Offset 0 is the newest sample at historyPos - 1. Example: historyPos 3 and offset 5 give
		// -3, which wraps to 197.
		int fi = historyPos - 1 - offset;
		if (fi < 0) fi = HISTORY_COUNT + fi;
		return fi;
	}
}
