package de.ralravia.std;

/**
 * Definiert das Ereignis bei dem ScrollView
 */
public interface ScrollListener {
	void onScrolled();
}
