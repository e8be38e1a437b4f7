package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.Request;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** Envelope of every message exchanged between the app server and its actors. */
public class Message {

  public enum MessageType {
    MANAGEMENT_REQUEST, MANAGEMENT_RESPONSE, SERVICE_REQUEST, SERVICE_RESPONSE, CATALOG_REQUEST, CATALOG_RESPONSE, EXCEPTION
  }

  public MessageType type;
  public Object messageData;
  /** Counted down once an actor has picked the message up. */
  public CountDownLatch waitTimeoutLatch;
  /** Set to false by the sender when it stops waiting; an inactive request is dropped. */
  public AtomicBoolean isMessageActive;

  public Message() {
  }

  /** A message of the given type and data, with a fresh latch and marked active. */
  public Message(MessageType type, Object messageData) {
    this.type = type;
    this.messageData = messageData;
    this.waitTimeoutLatch = new CountDownLatch(1);
    this.isMessageActive = new AtomicBoolean(true);
  }

  public static Message buildManagementRequest(String folderName, String serviceName, String serviceType,
      ManagementRequest.Resource resource, ManagementRequest.Event event) {
    return new Message(MessageType.MANAGEMENT_REQUEST, new ManagementRequest(folderName, serviceName, serviceType, resource, event));
  }

  public static Message buildManagementResponse(ManagementResponse.ResponseStatus status, Object response) {
    return new Message(MessageType.MANAGEMENT_RESPONSE, new ManagementResponse(status, response));
  }

  public static Message buildServiceRequest(String fqsn, Request request, MessageType type) {
    return new Message(type, new ServiceRequest(fqsn, request));
  }
}
