/*
 * Empty class that exists only to carry an @Index annotation naming a Glide extension.
 */
package com.bumptech.glide.annotation.compiler;

@Index(
    extensions = "com.zalvomex.businesscard.core.MyAppExtension"
)
public class GlideIndexer_GlideExtension_com_zalvomex_businesscard_core_MyAppExtension {
}
