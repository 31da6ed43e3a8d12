/*
 * Keeps account book names as a JSON string array in the app file accountBook.json. Each add or
 * remove loads the whole list through FileStorage and JsonUtils, changes it in memory and writes
 * the whole list back.
 */
package com.dream.bookkeeping.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountBookStore {

	// 加载账本
	public static List<String> loadAccountBooks(Context context) {
		// Any read or parse failure is printed and yields an empty list, never null.
		List<String> books = new ArrayList<String>();
		try {
			String data = FileStorage.readFile(context, "accountBook.json");
			if (!TextUtils.isEmpty(data)) {
				String[] sets = JsonUtils.fromJson(data, String[].class);
				books.addAll(Arrays.asList(sets));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return books;
	}

	// 添加账本
	public static void addAccountBook(Context context, String book) {
		List<String> books = loadAccountBooks(context);

		for (String b : books) {
			if (TextUtils.equals(b, book)) {
				// Clearing book marks a duplicate so the check below skips the write; null or
				// empty names are skipped the same way.
				book = null;
				break;
			}
		}

		if (!TextUtils.isEmpty(book)) {
			books.add(book);
			String data = JsonUtils.toJson(books);
			FileStorage.writeFile(context,  "accountBook.json", data);
		}
	}

	// 删除账本
	public static void removeAccountBook(Context context, String book) {
		List<String> books = loadAccountBooks(context);

		for (int i = 0; i < books.size(); i++) {
			if (TextUtils.equals(books.get(i), book)) {
				books.remove(i);
				String data = JsonUtils.toJson(books);
				FileStorage.writeFile(context,  "accountBook.json", data);
				break;
			}
		}
	}
}
