package binary.DBConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * info about the IP addresses we need at a quick glance
 *
 */
public class IPInfo {
	
	/**
	 * All state here is static, so every set call changes the value seen by every caller in the
	 * process.
	 */
	private static byte[] cipherKey;
	private static KeyPair clientSignKeys;
	private static String localIPAddress;
	private static int memberID;
	
	private static String servletName = "/servlet/Plugin";
	private static final int portAuthentication = 4096;
	private static String authServerIPAddress = "server.example";
	private static String webServerIPAddress = "server.example";
	private static String sessionServerIPAddress = "server.example";
	
	/**
	 * Never instantiated; the class only holds static values.
	 */
	private IPInfo(){ 	}
	
	/**
	 * Reads "host,servlet" from ./services/AddressInfo.txt, if present,
	 * and uses it in place of the default addresses.
	 */
	public static void setServerAddress(){
		FileInputStream fin = null;
		File addressFile, servicesDirectory;
		servicesDirectory = new File("./services");
		addressFile = new File(servicesDirectory,"AddressInfo.txt");
		if (addressFile.exists()){
			// If opening or reading fails, or the text has no comma, the default addresses stay in
			// place, because nothing is assigned before the host is found.
			try {
				fin = new FileInputStream(addressFile);
				// At most 256 bytes of the file are read.
				byte[] b = new byte[256];
				int size = fin.read(b);
				fin.close();
				String addressText = new String(b,0);
				System.out.println(addressText);
				// One host serves web, authentication and session requests. For example,
				// "host,/servlet/Plugin" gives "host" and "/servlet/Plugin".
				webServerIPAddress = addressText.substring(0, addressText.indexOf(","));
				authServerIPAddress = webServerIPAddress;
				sessionServerIPAddress = webServerIPAddress;
				System.out.println(webServerIPAddress);
				// The servlet part ends at the number of bytes read, so unused buffer space is
				// left out, and a trailing line break is trimmed.
				servletName = addressText.substring(addressText.indexOf(",")+1,size).trim();
				System.out.println(servletName);
			} catch (FileNotFoundException fnfe){
			} catch (IOException ioe) {
			} catch (IndexOutOfBoundsException ioobe) {
			} 
		}
	}
	
	public static final byte[] getCipherKey(){
		return cipherKey;
	}
	
	public static final PrivateKey getClientPrivateKey(){
		// Throws NullPointerException unless setClientSignKeys was given a key pair first.
		return IPInfo.clientSignKeys.getPrivate();
	}
	
	protected static final PublicKey getClientPublicKey(){
		return IPInfo.clientSignKeys.getPublic();
	}
	
	public static final int getMemberID(){
		return memberID;
	}
	
	public static final String getLocalIPAddress(){
		return localIPAddress;
	}
	
	public static final int getPortAuthentication(){
		return portAuthentication;
	}
	
	public static final String getWebServerIPAddress(){
		return webServerIPAddress;
	}
	public static final String getAuthenticationServerIPAddress(){
		return authServerIPAddress;
	}
	public static final String getSessionServerIPAddress(){
		return sessionServerIPAddress;
	}
	public static final String getServletName(){
		return servletName;
	}
	
	public static final void setCipherKey(byte[] key){
		IPInfo.cipherKey = key;
	}
	
	public static final void setClientSignKeys(KeyPair keys){
		IPInfo.clientSignKeys = keys;
	}
	
	public static final void setLocalIPAddress(String clientIPAddress){
		IPInfo.localIPAddress = clientIPAddress;
	}
	
	public static final void setMemberID(int memberID){
		IPInfo.memberID = memberID;
	}
	
}
