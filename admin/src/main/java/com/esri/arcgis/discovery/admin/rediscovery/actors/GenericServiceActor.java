/*
 * Runs one service's requests through a single container process started for the service's fully
 * qualified name. onReceive passes each service request to process, which writes a framed request
 * to the process's stdin and reads a framed answer from its stdout; the actor then replies with a
 * SERVICE_RESPONSE or an EXCEPTION. The instance, the transaction count and the busy time are
 * shared by process and statistics, and statistics answers STATS requests.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.ArcSOCManager;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceResponse;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Actor of one service. It handles one request at a time, so the service runs in one container instance,
 * started with the actor and restarted if it died; the actor keeps the instance statistics.
 */
public class GenericServiceActor extends UntypedActor {

  /**
   * Frame kind codes; an answer with any kind other than KIND_SOAP is read as binary.
   */
  private static final int KIND_SOAP = 0;
  private static final int KIND_BINARY = 1;
  /**
   * The statistics report at most this one instance.
   */
  private static final int MAX_INSTANCES = 1;

  protected final String folderName;
  protected final String serviceName;
  protected final String serviceType;
  private final String fqsn;
  private final ArcSOCManager socManager = new ArcSOCManager();
  private Process instance;
  private int transactions;
  private long totalBusyTime;

  public GenericServiceActor(String folderName, String serviceName, String serviceType) {
    this.folderName = folderName;
    this.serviceName = serviceName;
    this.serviceType = serviceType;
    this.fqsn = ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceType);
  }

  @Override
  public void preStart() throws Exception {
    // An IOException from starting the process is thrown out of preStart, so the actor fails to
    // start.
    instance = socManager.startInstance(fqsn);
  }

  @Override
  public void postStop() {
    if (instance != null) {
      socManager.kill(instance);
    }
  }

  @Override
  public void onReceive(Object message) {
    Message msg = message instanceof Message ? (Message) message : null;
    if (msg != null && msg.type == Message.MessageType.SERVICE_REQUEST) {
      if (!msg.isMessageActive.get()) {
        return; // the sender stopped waiting for it
      }
      // Counted down before the instance is called, so a sender waiting on the latch knows the
      // request was picked up even if processing takes long.
      msg.waitTimeoutLatch.countDown();
      Message answer;
      try {
        answer = new Message(Message.MessageType.SERVICE_RESPONSE, new ServiceResponse(process(((ServiceRequest) msg.messageData).request)));
      } catch (Exception e) {
        answer = new Message(Message.MessageType.EXCEPTION, e);
      }
      getSender().tell(answer, getSelf());
    } else if (msg != null && msg.type == Message.MessageType.MANAGEMENT_REQUEST
        && ((ManagementRequest) msg.messageData).event == ManagementRequest.Event.STATS) {
      // Only STATS is answered; every other management event falls through to unhandled.
      getSender().tell(Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, statistics()), getSelf());
    } else {
      unhandled(message);
    }
  }

  /** Sends the request to the instance as a frame [kind][length][bytes] and reads its answer in the same form. */
  private Response process(Request request) throws IOException {
    int kind;
    byte[] data;
    if (request instanceof SoapRequest) {
      kind = KIND_SOAP;
      // The text is encoded as UTF-8, so the length written counts bytes, not characters.
      data = ((SoapRequest) request).getSoapRequest().getBytes(StandardCharsets.UTF_8);
    } else if (request instanceof BinaryRequest) {
      kind = KIND_BINARY;
      data = ((BinaryRequest) request).getBinaryRequest();
    } else {
      throw new IllegalArgumentException("Unsupported request type " + (request == null ? null : request.getClass().getName()));
    }
    // Taken before any restart, so the time spent starting a new instance counts as busy time.
    long start = System.currentTimeMillis();
    try {
      if (instance == null || !instance.isAlive()) {
        instance = socManager.startInstance(fqsn);
      }
      // The streams are wrapped for each request and not closed, because closing them would close
      // the pipes that later requests need.
      DataOutputStream out = new DataOutputStream(instance.getOutputStream());
      out.writeInt(kind);
      // A 3-byte binary request goes out as 11 bytes: kind 1 and length 3 as big-endian 4-byte
      // ints, then the 3 bytes.
      out.writeInt(data.length);
      out.write(data);
      out.flush();
      DataInputStream in = new DataInputStream(instance.getInputStream());
      int answerKind = in.readInt();
      byte[] answer = new byte[in.readInt()];
      in.readFully(answer);
      return answerKind == KIND_SOAP ? new SoapResponse(new String(answer, StandardCharsets.UTF_8)) : new BinaryResponse(answer);
    } catch (IOException e) {
      // Any I/O failure kills and clears the instance, dropping a stream that may be half read,
      // and the next request starts a new process.
      if (instance != null) {
        socManager.kill(instance);
        instance = null;
      }
      throw e;
    } finally {
      // Failed calls are counted too, but an unsupported request type is not, because it throws
      // before the try.
      transactions++;
      totalBusyTime += System.currentTimeMillis() - start;
    }
  }

  /** Instance statistics under keys of our own; requests are handled in turn, so none is busy while these are read. */
  private JSONObject statistics() {
    // A dead or missing instance gives free 0 and notCreated 1; a live one gives free 1 and
    // notCreated 0.
    int running = instance != null && instance.isAlive() ? 1 : 0;
    JSONObject stats = new JSONObject();
    stats.put("max", MAX_INSTANCES);
    stats.put("busy", 0);
    stats.put("free", running);
    stats.put("notCreated", MAX_INSTANCES - running);
    stats.put("initializing", 0);
    stats.put("transactions", transactions);
    stats.put("totalBusyTime", totalBusyTime);
    return stats;
  }
}
