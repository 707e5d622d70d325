package com.evsara.snsutils;

/**
 * What the SNS helpers need from the game.
 */
public interface SNSGameDataListener {

	public String exportToString();

	public int getGameResource(int resourceType);

	public void addGameResource(int resourceType, int amount);

	public void postNotificationTo2dx(String notificationName);
}
