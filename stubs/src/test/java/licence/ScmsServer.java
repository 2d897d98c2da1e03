// Stands in for the SCMS licence and activation server that the security SDK calls over SOAP
// (SecurityManager's server URL, setting pref_scms_server_url). It holds no tenants, devices or
// tokens, so it refuses every request in the form the SDK reads as a refusal: a response element
// carrying ErrorInfo (errorCode, message). A request with an empty secureToken gets 304, one with
// a token 305 (no token is valid here), any other request 202 (the device is not enrolled).
package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ScmsServer {

    public static final int PORT = 18575;
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static HttpServer running;

    private ScmsServer() {
    }

    /** Starts the server once per JVM; a server another Robolectric sandbox started is shared. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        try {
            running = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            running.createContext("/", ScmsServer::serve);
            running.start();
        } catch (BindException inUse) {
            // already serving from another sandbox; the server keeps no state
        } catch (IOException e) {
            throw new IllegalStateException("SCMS stand-in cannot start on port " + PORT, e);
        }
    }

    /** The value for pref_scms_server_url: SecurityManager appends /scms.wsdl. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT + "/scms-ws/services";
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element body = (Element) envelope.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
            Element request = firstElement(body);
            Map<String, String> fields = new LinkedHashMap<>();
            for (Node child = request.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    fields.put(child.getLocalName(), child.getTextContent().trim());
                }
            }
            answer = refusal(request, fields);
        } catch (Exception e) {
            status = 500;
            answer = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + e.getMessage()
                    + "</faultstring></SOAP-ENV:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV
                + "\"><SOAP-ENV:Body>" + answer + "</SOAP-ENV:Body></SOAP-ENV:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String refusal(Element request, Map<String, String> fields) {
        int code;
        String message;
        if (fields.containsKey("secureToken") && fields.get("secureToken").isEmpty()) {
            code = 304;
            message = "Initialize token is null";
        } else if (fields.containsKey("secureToken")) {
            code = 305;
            message = "Initialize token is invalid";
        } else {
            code = 202;
            message = "Device is not enrolled";
        }
        String name = request.getLocalName().replaceFirst("Request$", "") + "Response";
        return "<ns:" + name + " xmlns:ns=\"" + request.getNamespaceURI() + "\"><ErrorInfo><errorCode>" + code
                + "</errorCode><message>" + message + "</message></ErrorInfo></ns:" + name + ">";
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("SOAP body is empty");
    }
}
