/*
 * Subclasses FileProvider unchanged, so it can have its own manifest entry.
 */
package com.dream.sports.ad.service;

import androidx.core.content.FileProvider;

public class SportFileProvider extends FileProvider {}
