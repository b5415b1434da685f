/*
 * Reads a nickname with an OBD2 request for mode 9, PID 0x12; update retries up to five times
 * before calling timeout. parseMessage decodes the 0x49/0x12 reply, then reports the name through
 * pulseUpdate and finishes.
 */
package scanner.ScannerModes;

import obd2.OBD2Message;

import scanner.ScannerMode;

public class ScannerNicknameMode extends ScannerMode {
	int timeoutCount = 0;
	String nickname = "";

	public ScannerNicknameMode(Object obj) {
		nickname = "";
	}

	public void start() {
		obd2Handler.transmitMessage(new OBD2Message(0, 0, 9, 0x12, ""), false);
	}

	public void update() {
		if(timeoutCount >= 5) {
			timeout();
			return;
		}
		
		obd2Handler.requestPid(0, 9, 0x12, false);
		timeoutCount++;
	}
	
	public String getNickname() { return nickname; }

	public void parseMessage(OBD2Message obd2Message) {
		if(obd2Message.getMode() != 0x49 || obd2Message.getPid() != 0x12) return;
		
		nickname = "";
		
		// A 27-byte reply gives 24 characters from bytes 1 to 24 and a 15-byte reply gives 12 from
		// bytes 1 to 12. Any other length yields an empty name.
		if(obd2Message.getLength() == 27) {
			for(int i=1; i<25; i++) {
				System.out.println(String.format("0x%02X", obd2Message.getIntAt(i)));
				nickname += (char)obd2Message.getIntAt(i);
			}
		}
		else if(obd2Message.getLength() == 15) {
			for(int i=1; i<13; i++) {
				System.out.println(String.format("0x%02X", obd2Message.getIntAt(i)));
				nickname += (char)obd2Message.getIntAt(i);
			}
		}
		
		nickname = nickname.trim();
		if(nickname.startsWith("\u00FF\u00FF\u00FF")) {
			nickname = "";
		}
		System.out.println("NICKNAME: " + nickname);
		
		pulseUpdate(nickname);
		finish();
	}

}
