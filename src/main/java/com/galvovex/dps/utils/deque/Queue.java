package com.galvovex.dps.utils.deque;

import java.util.Collection;

/**
 * 此队列能够实现先进先出（FIFO）原则。也就是说，新元素逻辑上位于队列的末尾，而元素总是从表头中删除。与 Stack 的“后进
 * 先出”原则不同，队列不会对添加或移除元素的位置施加任何限制。
 * 
 */
public abstract interface Queue<E> extends Collection<E> {
	/**
	 * 将指定的元素插入到此队列（如果立即可行且不会违反容量限制）的尾部，在成功时返回 true，如果当前没有空间可用，则抛出
	 * IllegalStateException。
	 */
	public abstract boolean add(E e);

	/**
	 * 将指定的元素插入到此队列（如果立即可行且不会违反容量限制）的尾部，在使用限制容量的队列时，通常首选方案是调用 offer 时也将插入。
	 * 如果插入操作失败，不抛出元素异常，而只是返回 false。
	 */
	public abstract boolean offer(E e);

	/**
	 * 获取并移除此队列的头元素，根据队列是否非空返回此队列的头元素，或出现异步时返回 null。此方法与方法 remove() 的区别在于，
	 * 当此队列为空时，后者会抛出异步。
	 */
	public abstract E poll();

	/**
	 * 获取但不移除此队列的头部，在成功时返回此队列头部的元素。如果此队列为空，则抛出一个 NoSuchElementException 异步。
	 */
	public abstract E element();

	/**
	 * 获取但不移除此队列的头部，根据队列是否非空返回此队列头部的元素，或出现异步时返回 null。此方法与方法 element()
	 * 的区别在于，当此队列为空时，后者会抛出异步。
	 */
	public abstract E peek();

	/**
	 * 获取并移除此队列的头部，在此队列为非空时返回队列头元素
	 */
	public abstract E remove();
}
