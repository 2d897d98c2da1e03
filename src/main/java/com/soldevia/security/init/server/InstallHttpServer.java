/*
 * Serves a single HTTP request from an accepted socket on its own thread. run parses only the
 * request line, discards the lines already buffered and routes GET paths. getDeviceInfo returns
 * DeviceInfo's delimited string, setSAMKey passes decoded bytes to SamKeyManager, and setSWKey
 * writes decoded bytes to a fixed file on external storage. Each handler writes the shared header
 * or plain text, then closes the output stream, and run's finally block closes the socket.
 * readCpuSerial is a separate static helper for /proc/cpuinfo.
 */
package com.soldevia.security.init.server;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.init.sam.key.SamKeyManager;
import com.soldevia.security.init.device.DeviceInfo;
import com.soldevia.security.util.CodecUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Handles one HTTP request on a connected socket: returns device info or stores
 * a SAM key or SW key sent by the client.
 */
public class InstallHttpServer extends Thread {

    private static final String DELIMITER = "~~";
	private static final String LOG_TAG = "InstallHTTPServer";
    /**
     * Any /proc/cpuinfo line containing this text is treated as the serial line.
     */
    private static final String SERIAL_TAG = "Serial";
    /**
     * run sets the socket streams, and the handlers write through these fields, so a handler must
     * only be called after run has opened them.
     */
    Socket socket = null;
    BufferedReader bufferedReader = null;
    DataOutputStream dataOutputStream = null;
    /**
     * The empty line after Content-Type ends the headers, so whatever a handler writes next is the
     * body.
     */
    private String responseHeader = "HTTP/1.1 200 OK\n" + "Content-Type: text/xml\n" + "\n";
    Context context;
    SamKeyManager samKeyManager;
    private DeviceInfo deviceInfo;

	/**
     * Constructor for InstallHttpServer. Accept all required parameters needed for this class.
     * 
     * @param socket
     * @param context
     * @param samKeyManager
     */
    public InstallHttpServer(Socket socket, Context context,
            SamKeyManager samKeyManager) {
        super();
        this.socket = socket;
        this.context = context;
        this.samKeyManager = samKeyManager;
        // DeviceInfo is fetched once, on the thread that creates this object, not inside run.
        deviceInfo = DeviceInfo.getInstance(context);
    }

    private void sendUnsupported() {
        try {
            // Sends plain text with no status line or headers, then closes the stream, which also
            // closes the socket.
            dataOutputStream.writeBytes("This URL is not supported.");
            dataOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean saveToFile(String filename, byte[] content) {
        boolean flag = false;
        FileOutputStream fo = null;
        try {
            // Replaces any existing file with the new content.
            fo = new FileOutputStream(filename);
            fo.write(content);
            fo.flush();
            fo.close();
            flag = true;

        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // Closing again here covers a failure in write or flush. After a successful close, a
            // second close has no effect.
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        }
        return flag;
    }


    /**
     * This method will read the CPU serial number.If not found then blank string will be returns
     * back.
     * 
     * @return CPU serial number (if not found then blank string is returned)
     */
    public static String readCpuSerial() {
        // Returns the text after the first colon on the first line containing "Serial", trimmed.
        // If no such line exists or any exception occurs, it returns the empty string.
        String result = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(new File("/proc/cpuinfo"));
            br = new BufferedReader(fr);
            String text = "";
            while ((text = br.readLine()) != null) {
                if (text.indexOf(SERIAL_TAG) != -1) {
                    // A matching line with no colon makes cpuArray[1] throw. The generic catch
                    // logs it and result stays empty.
                    String cpuArray[] = text.split(":");
                    if (CodecUtil.getLength(cpuArray[1]) == 0) {
                        result = "";
                    } else {
                        result = cpuArray[1].trim();
                    }
                    // Returning inside try still runs finally, so both readers get closed.
                    return result;

                }
            }
        } catch (FileNotFoundException ex) {
            Log.e(LOG_TAG, "Failed to retreive CPU Serial number", ex);
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Failed to retreive CPU Serial number", ex);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Failed to retreive CPU Serial number", ex);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Log.e(LOG_TAG, "Failed to retreive CPU Serial number", ex);
            }
        }
        return result;
    }

    private void handleSetSwKey(String url) throws IOException {

        // Uses the piece after the first '='. A path with no '=' throws
        // ArrayIndexOutOfBoundsException, which run catches, and the client gets no reply.
        String uriData[] = url.split("=");
        byte[] content = CodecUtil.decode(uriData[1]);
        boolean wrote = saveToFile("/mnt/sdcard/SWKey.key", content);
        dataOutputStream.writeBytes(responseHeader);
        // The body is the literal text true or false, telling whether the file was written.
        dataOutputStream.writeBytes(wrote == true ? Boolean.toString(true) : Boolean.toString(false));

        dataOutputStream.close();
    }

    public void handleGetDeviceInfo() throws IOException {
       
        // The header, the body and the close all go out on this thread before run closes the
        // socket.
        String deviceInfoString = deviceInfo.toDelimitedString();
        dataOutputStream.writeBytes(responseHeader);
        dataOutputStream.writeBytes(deviceInfoString);
        dataOutputStream.close();

    }

    /**
     * This method will save SAM key on device.
     * 
     * @param url
     * @throws IOException
     */
    public void handleSetSamKey(String url) throws IOException {
        String uriData[] = url.split("=");
        byte[] samContentString = CodecUtil.decode(uriData[1]);

        // The result of saveKey becomes the body, true or false.
        boolean wrote = samKeyManager.saveKey(samContentString);
        dataOutputStream.writeBytes(responseHeader);
        dataOutputStream.writeBytes(wrote == true ? Boolean.toString(true) : Boolean.toString(false));
        dataOutputStream.close();
    }


    @Override
    public void run() {
        try {
            Log.i(LOG_TAG, "The Client " + socket.getInetAddress() + ":" + socket.getPort()
                    + " is connected");

            bufferedReader = (new BufferedReader(new InputStreamReader(socket.getInputStream())));
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            String inputLineString;
            String fileName;
            String url;
            // Only the request line is parsed: "GET /getDeviceInfo HTTP/1.1" gives method GET and
            // url /getDeviceInfo. A closed connection gives null, and the StringTokenizer then
            // throws into the catch.
            inputLineString = (bufferedReader.readLine());
            StringTokenizer stringTokenizer = new StringTokenizer(inputLineString);
            String method = stringTokenizer.nextToken();
            url = stringTokenizer.nextToken();
            // skip the remaining request lines
            while (bufferedReader.ready()) {
                // ready() stops once nothing more is buffered, so lines that arrive later stay
                // unread.
                bufferedReader.readLine();
            }

            if (method.equals("GET")) {
                if (!url.equals("/")) {
                    // Removes only the leading slash, and query text stays in fileName. For
                    // example, /setSAMKey?k=abc matches by prefix and decodes "abc".
                    fileName = url.replaceFirst("/", "");
                    // getDeviceInfo must match exactly, while the two key routes match only by
                    // prefix.
                    if (fileName.equals("getDeviceInfo")) {
                        handleGetDeviceInfo();
                    } 
                    else if (fileName.startsWith("setSAMKey")) {
                        handleSetSamKey(fileName);
                    }  else if (fileName.startsWith("setSWKey")) {
                        handleSetSwKey(fileName);
                    } else {
                        sendUnsupported();
                    }
                } else {
                    sendUnsupported();
                }

            } else {
                sendUnsupported();
            }

        } catch (Exception e) {
            // Any failure, including a malformed request, is only printed, and the client may
            // receive nothing.
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path, so the connection closes even after an exception.
                socket.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

    }
}
