package com.dorvivia.model;

/**
 * One constellation's reading: name, couple, explain text, four int scores for work, love, money
 * and health, plus colour, lucky text, and start and end days held as strings. Every field except
 * the id and the two days can be read back.
 */
public class ConstellationEntity {

	private int constellationId;

	private String name;

	private String couple;

	private String explain;

	/**
	 * The four scores are plain ints and read 0 until set.
	 */
	private int work;

	private int love;

	private int money;

	private int health;

	private String color;

	private String lucky;

	/**
	 * Start and end days are kept as strings, not parsed dates, and have setters only.
	 */
	private String startDay;

	private String endDay;

	public void setConstellationId(int constellationId) {
		this.constellationId = constellationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCouple() {
		return couple;
	}

	public void setCouple(String couple) {
		this.couple = couple;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public int getWork() {
		return work;
	}

	public void setWork(int work) {
		this.work = work;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getLucky() {
		return lucky;
	}

	public void setLucky(String lucky) {
		this.lucky = lucky;
	}

	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}
}
