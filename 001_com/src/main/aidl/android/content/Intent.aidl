// The framework's Intent, declared for the aidl compiler.
package android.content;

parcelable Intent;
