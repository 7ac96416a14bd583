/* Part of the backend stand-in: each area of the app registers its endpoints here. */
package standin;

class Areas {
	static void register(StandInServer s) {
		StartApi.register(s);
	}
}
