/*
 * Names device policy switches and lists, with no attached data. Any code that stores ordinal() or
 * name() depends on this declaration order and exact casing, so new constants belong at the end.
 */
package com.soldevia.security.enums;

public enum SecurityPolicies
{
	Wifi, Bluetooth, StatusBarExpansion, UsbDebugging, UsbMediaPlayerAvailability, SettingsChanges, BackgroundData,
	AndroidMarket, AndroidBrowser, NonMarketApps, UsbMassStorage, Nfc, Tethering, ScreenCapture, KioskMode,
	TaskManager, VoiceDialer, SVoice, MultiWindow, WhitelistedPackages, WhitelistedDeviceApps, WhitelistedDomains,
	BlacklistedDomains, Camera, SafeMode, SystemDomains, DeviceAdminDeactivation, SupportApps, WipeOnRootDetection,
	MDMInitializedStartupApps, SystemWhitelistedApps, DisallowOTAUpgrade, DisallowCellularData, DateFormat,TimeFormatAs24Hr, TimeZone, IncomingCall, OutgoingCall, AppInstallation
}
